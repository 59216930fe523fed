/*
 * Gathers device, app and advertising details for the host side and answers emulator and root
 * checks. getNativeProperties calls each private getter in turn and packs the results into one
 * flat array of alternating key and value strings, so index 2k holds a name and 2k+1 its value.
 * checkIsEmulator caches the EmulatorDetector result in two static fields, keyed on the activity
 * instance. The isRooted path uses its own, separate emulator test.
 */
package com.cydero.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class AndroidNativeInfo {

    // The emulator check result is cached and only recomputed when the activity instance changes
    private static Activity checkedActivity = null;
    /**
     * Only meaningful for checkedActivity, and only after checkIsEmulator has run for it.
     */
    private static boolean   isEmulator = false;

    /**
     * Probed by rootApkInstalled; a file existing at any one of these paths is enough to report
     * the device as rooted.
     */
    private static final String[] ROOT_FILE_PATHS = new String[]{
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    public static String[] getNativeProperties(Activity activity){
        // Fifteen properties follow, each taking two slots, so the array holds 30 entries. Adding
        // a property without raising len throws ArrayIndexOutOfBoundsException.
        int len = 15; //X2 for data separation
        String[] properties = new String[2 * len];

        int idx = 0;
        idx = addPropertyToArray("deviceCarrier", getDeviceCarrier(activity), idx, properties);
        idx = addPropertyToArray("deviceBrand", getDeviceBrand(), idx, properties);
        idx = addPropertyToArray("deviceModel", getDeviceModel(), idx, properties);
        idx = addPropertyToArray("deviceManufacturer", getDeviceManufacturer(), idx, properties);
        // The same Android ID value is reported under both the androidId and deviceId keys.
        String androidId = AndroidNativeInfo.getAndroidID(activity);
        idx = addPropertyToArray("androidId", androidId, idx, properties);
        idx = addPropertyToArray("deviceId", androidId, idx, properties);
        idx = addPropertyToArray("appBuildNumber", AndroidNativeInfo.getAppBuildNumber(activity), idx, properties);
        idx = addPropertyToArray("locale", getLocale(), idx, properties);
        // getAdID and getAdTrackingEnabled each fetch advertising info on their own, so the lookup
        // runs twice per call.
        idx = addPropertyToArray("adId", AndroidNativeInfo.getAdID(activity), idx, properties);
        idx = addPropertyToArray("adTrackingEnabled", String.valueOf(AndroidNativeInfo.getAdTrackingEnabled(activity)), idx, properties);
        idx = addPropertyToArray("idForVendor", "", idx, properties);
        idx = addPropertyToArray("macAddress", getMacAddress(), idx, properties);
        idx = addPropertyToArray("openGLVersion", AndroidNativeInfo.getOpenGLVersion(activity), idx, properties);
        idx = addPropertyToArray("isRooted", String.valueOf(AndroidNativeInfo.isRooted(activity)), idx, properties);
        // The value is in whole seconds, not milliseconds.
        idx = addPropertyToArray("timeZoneOffset", Integer.toString(getTimeZoneOffset()), idx, properties);

        return properties;
    }

    /**
     * Writes the key and then the value, and returns the next free index. For example, with idx 4
     * it fills slots 4 and 5 and returns 6.
     */
    private static int addPropertyToArray(String keyName, String propertyValue, int idx, String[] properties){
        properties[idx++] = keyName;
        properties[idx++] = propertyValue;
        return idx;
    }

    public static boolean checkIsEmulator(Activity checkActivity){
        // Recomputes only on the first call or when a different activity object is passed. The
        // comparison is by reference identity, not equals.
        if(AndroidNativeInfo.checkedActivity == null || AndroidNativeInfo.checkedActivity != checkActivity){
            AndroidNativeInfo.isEmulator = EmulatorDetector.isEmulator(checkActivity);
            AndroidNativeInfo.checkedActivity = checkActivity;
        }
        return AndroidNativeInfo.isEmulator;
    }

    private static String getDeviceCarrier(Activity activity)
    {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // Yields null instead of throwing when the telephony service is unavailable.
        if(telephonyManager != null)
            return telephonyManager.getNetworkOperatorName();
        else
            return null;
    }

    private static String getDeviceBrand()
    {
        return android.os.Build.BRAND;
    }

    private static String getDeviceModel()
    {
        return android.os.Build.MODEL;
    }

    private static String getDeviceManufacturer()
    {
        return android.os.Build.MANUFACTURER;
    }

    private static String getAppBuildNumber(Activity activity)
    {
        int buildVersion;

        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            buildVersion = packageInfo.versionCode;
        }
        catch (Exception e)
        {
            Log.w("[SOLROLOR-SDK]", "Unable to get package info to build native session properties");
            // Any failure is reported as build number "0" rather than propagated.
            buildVersion = 0;
        }

        return Integer.toString(buildVersion);
    }

    private static String getLocale()
    {
        return Locale.getDefault().toString();
    }

    public static String getAdID(Activity activity)
    {
        AdvertisingIdClient.Info cachedAdvertisingInfo = getAdvertisingInfo(activity);

        // Stays an empty string, not null, when advertising info could not be fetched.
        String adId = "";
        if(cachedAdvertisingInfo != null)
        {
            adId = cachedAdvertisingInfo.getId();
        }

        return adId;
    }

    public static boolean getAdTrackingEnabled(Activity activity){

        AdvertisingIdClient.Info cachedAdvertisingInfo = getAdvertisingInfo(activity);

        boolean adTrackingEnabled = false;
        if (cachedAdvertisingInfo != null)
        {
            // Inverts the limit flag: tracking counts as enabled only when the user has not
            // limited it. It stays false when info is missing.
            adTrackingEnabled = !cachedAdvertisingInfo.isLimitAdTrackingEnabled();
        }

        return adTrackingEnabled;
    }

    private static AdvertisingIdClient.Info getAdvertisingInfo(Activity activity)
    {
        // Returns null on any failure, so callers fall back to their defaults. The library call
        // blocks and throws if made on the main thread; that exception is caught below as well.
        AdvertisingIdClient.Info Adinfo = null;
        try
        {
            Adinfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            if (Adinfo == null)
            {
                Log.e("[SOLROLOR-SDK]", "Failed to retrieve Advertising ID");
            }
        }
        catch (Exception e)
        {
            Log.e("[SOLROLOR-SDK]", "Failed to retrieve Advertising ID", e);
        }

        return Adinfo;
    }


    private static String getMacAddress()
    {
        // Always reports the fixed string UNAVAILABLE; no hardware address is read.
        return "UNAVAILABLE";
    }

    private static String getAndroidID(Activity activity)
    {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean getPushEnabled(Activity activity)
    {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    private static int getTimeZoneOffset()
    {
        // getOffset returns milliseconds, including any daylight saving in effect right now. For
        // UTC+5:30 that is 19800000 ms, and dividing by 1000 gives 19800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    private static String getOpenGLVersion(Activity activity)
    {
        ActivityManager activityManager =
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getDeviceConfigurationInfo().getGlEsVersion();
    }

    private static boolean isRooted(Context context) {
        // Any one of the three signals is enough. Short-circuiting means the file probes run only
        // when the first two checks are false.
        return isEmulator(context) || wasBuiltWithTestKeys() || rootApkInstalled(context);
    }

    private static boolean isEmulator(Context context) {
        // Treats a missing Android ID, or a product name of sdk or google_sdk, as an emulator.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null
                || "sdk".equals(Build.PRODUCT)
                || "google_sdk".equals(Build.PRODUCT)
                ;
    }

    private static boolean wasBuiltWithTestKeys() {
        String buildTags = android.os.Build.TAGS;
        // A tag containing test-keys means the system image was signed with non-release keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean rootApkInstalled(Context context) {

        for (String filePath : ROOT_FILE_PATHS) {
            if (new File(filePath).exists()) return true;
        }

        return false;
    }
}
