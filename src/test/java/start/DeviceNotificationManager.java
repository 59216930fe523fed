package start;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The device's answer when the program asks for the notification channel of no id: there is no such
 * channel (null), as for any id the app never made a channel for. Robolectric's shadow throws a
 * NullPointerException instead. For a test that asks, with @Config(shadows).
 */
@Implements(NotificationManager.class)
public class DeviceNotificationManager extends ShadowNotificationManager {
    @Implementation(minSdk = Build.VERSION_CODES.O)
    @Override
    protected NotificationChannel getNotificationChannel(String channelId) {
        return channelId == null ? null : super.getNotificationChannel(channelId);
    }
}
