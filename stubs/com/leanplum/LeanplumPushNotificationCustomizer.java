// Stand-in for the Leanplum SDK's push notification customizer (Leanplum pushes can't arrive here).
package com.leanplum;

import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public interface LeanplumPushNotificationCustomizer {
    void customize(NotificationCompat.Builder builder, Bundle notificationPayload);
}
