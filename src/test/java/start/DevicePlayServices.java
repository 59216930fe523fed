package start;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's answer to "is Google Play services here?": available when the package
 * com.google.android.gms is installed on the device at the version the app needs (a host installs it
 * with ShadowPackageManager), missing otherwise. A device also checks that Google signed it, which a
 * host can't play, so that check is the one left out. For a test that asks, with @Config(shadows).
 */
@Implements(GooglePlayServicesUtilLight.class)
public class DevicePlayServices {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        try {
            PackageInfo services = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return services.versionCode >= minApkVersion ? ConnectionResult.SUCCESS
                    : ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
