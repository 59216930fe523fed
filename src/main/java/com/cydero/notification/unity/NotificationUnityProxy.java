/*
 * Exposes static entry points that act on the current Unity activity: one schedules a local
 * notification, one clears them, one asks for notification permission. Scheduling fills in a
 * missing title from the app label and passes everything else through to LocalNotificationUtils
 * unchanged.
 */
package com.cydero.notification.unity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.cydero.notification.local.LocalNotificationUtils;
import com.cydero.unity.PermissionManager;
import com.unity3d.player.UnityPlayer;

public class NotificationUnityProxy {
    public static void scheduleLocalNotification(
            String title,
            String message,
            int secondsUntilShown,
            String channelId,
            String[] extraDataKeys,
            String[] extraDataValues) {

        Activity activity = UnityPlayer.currentActivity;
        // With no current activity, no notification is scheduled and the call returns without any
        // error.
        if (activity != null) {
            LocalNotificationUtils.scheduleNotification(
                    getTitle(activity, title),
                    message,
                    secondsUntilShown,
                    true,
                    channelId,
                    extraDataKeys,
                    extraDataValues);
        }
    }

    public static void clearLocalNotifications() {
        LocalNotificationUtils.clearNotifications();
    }

    public static void tryToApproveNotifications() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so below that
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager.requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private static String getTitle(Activity activity, String title) {
        // A null, empty or whitespace-only title such as "  " is replaced by the application's
        // label string; any other title is passed through untrimmed.
        return title == null || title.trim().isEmpty()
                ? activity.getString(activity.getApplicationInfo().labelRes)
                : title;
    }
}
