/*
 * Schedules local notifications as alarm-triggered broadcasts to LocalNotificationReceiver and
 * cancels them again. scheduleNotification packs the title, message, local flag, channel id and
 * prefixed extras into an Intent and registers a PendingIntent with AlarmManager under a fresh
 * request code. It then appends that code to a comma-separated list stored in the "CyderoPrefs"
 * shared preferences. clearNotifications cancels every shown notification, rebuilds a matching
 * PendingIntent for each stored code to cancel its alarm, and deletes the list. Both methods act
 * only when Unity's current activity is non-null.
 */
package com.cydero.notification.local;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotificationUtils {

    /**
     * Extra key that carries the channel id to the receiver.
     */
    public static final String INTENT_CHANNEL_ID = "channelId";
    public static final String CYDERO_PREFS_NAME = "CyderoPrefs";
    private static final String ID_SEPARATOR = ",";
    private static final String SCHEDULED_IDS_KEY = "ScheduledIds";
    /**
     * Set on both the scheduling and the cancelling intents. PendingIntent matching compares
     * action and component together with the request code, so these must agree for
     * clearNotifications to find the alarm.
     */
    private static final String INTENT_ACTION = LocalNotificationReceiver.class.getCanonicalName();
    /**
     * Seeded one below the truncated current time so the first call can use the current time
     * itself.
     */
    private static int lastNotificationID = (int) System.currentTimeMillis() - 1;

    /**
     * Returns the current millis truncated to int, or the previous id plus one when that is not
     * larger; two calls in the same millisecond give, say, 1000 and 1001. Taking a difference
     * instead of comparing values directly means a wrap of the truncated value from positive to
     * negative still counts as later. The method is synchronized so concurrent callers get
     * distinct ids.
     */
    private static synchronized int nextNotificationID() {
        int id = (int) System.currentTimeMillis();
        if (id - lastNotificationID <= 0) {
            id = lastNotificationID + 1;
        }
        lastNotificationID = id;
        return id;
    }

    /**
     * seconds is counted from now; zero or a negative value gives a time in the past, and
     * AlarmManager fires such an alarm right away.
     */
    public static void scheduleNotification(
            String title,
            String message,
            int seconds,
            boolean isLocalNotif,
            String channelId,
            String[] extraKeys,
            String[] extraValues
    ) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            try {
                final Calendar alarmTime = Calendar.getInstance();
                alarmTime.setTimeInMillis(System.currentTimeMillis());
                alarmTime.add(Calendar.SECOND, seconds);

                final AlarmManager alarmManager = (AlarmManager) currentActivity.getApplicationContext()
                        .getSystemService(Context.ALARM_SERVICE);

                // The current time, truncated to 32 bits and raised past the previous id when
                // needed, serves as the PendingIntent request code. It is also stored as the id
                // that clearNotifications uses to rebuild the same PendingIntent.
                final int notificationID = nextNotificationID();
                final String stringNotificationID = String.valueOf(notificationID);

                final Intent notificationIntent = new Intent(currentActivity, LocalNotificationReceiver.class);
                notificationIntent.putExtra("Title", title);
                notificationIntent.putExtra("Message", message);
                notificationIntent.putExtra("IsLocalNotif", isLocalNotif);

                if (!TextUtils.isEmpty(channelId)) {
                    notificationIntent.putExtra(INTENT_CHANNEL_ID, channelId);
                }

                // Extras are copied only when both arrays are non-null and non-empty and have
                // equal length; a length mismatch drops all extras. Pairs with a null key or value
                // are skipped, and each key gets the "APP_EXTRA:" prefix, so ("level", "3")
                // becomes the extra "APP_EXTRA:level" = "3".
                if (extraKeys != null && extraKeys.length > 0 &&
                        extraValues != null && extraValues.length == extraKeys.length) {
                    for (int i = 0; i < extraKeys.length; ++i) {
                        if (extraKeys[i] == null || extraValues[i] == null) {
                            continue;
                        }
                        final String key = "APP_EXTRA:" + extraKeys[i];
                        notificationIntent.putExtra(key, extraValues[i]);
                    }
                }

                notificationIntent.setAction(INTENT_ACTION);

                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
                // Apps targeting Android 12 and later must give an explicit mutability flag such
                // as FLAG_IMMUTABLE.
                final PendingIntent pint = PendingIntent.getBroadcast(currentActivity.getApplicationContext(),
                        notificationID,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // set() is inexact from API 19 onward, so the system may delay delivery to batch
                // alarms.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pint);

                final SharedPreferences sharedPreferences = currentActivity.getSharedPreferences(CYDERO_PREFS_NAME, 0);
                // Appends the new code to the stored list, for example "1001" becomes "1001,1002".
                String idList = sharedPreferences.getString(SCHEDULED_IDS_KEY, "");
                if (!"".equals(idList)) {
                    idList += ID_SEPARATOR;
                    idList += stringNotificationID;
                } else {
                    idList = stringNotificationID;
                }

                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SCHEDULED_IDS_KEY, idList);
                editor.apply();
            } catch (Exception processException) {
                Log.e("[NOTIFICATION-SDK]", "Error scheduling notification.", processException);
            }
        }
    }

    /**
     * Cancels every notification currently shown by the app, then only the alarms whose codes are
     * in the stored list.
     */
    public static void clearNotifications() {
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(currentActivity);
            notificationManager.cancelAll();

            // Cancel scheduled notifications.
            final SharedPreferences sharedPreferences = currentActivity.getSharedPreferences(CYDERO_PREFS_NAME, 0);
            final String idList = sharedPreferences.getString(SCHEDULED_IDS_KEY, "");

            if (idList.length() > 0) {
                // Each entry is parsed back into the request code it was scheduled with.
                final String[] scheduledNotificationIds = idList.split(ID_SEPARATOR, -1);
                final AlarmManager manager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);

                // This intent carries no extras, but it still matches the scheduled intents
                // because PendingIntent matching ignores extras.
                final Intent intent = new Intent(currentActivity, LocalNotificationReceiver.class);
                intent.setAction(INTENT_ACTION);

                final int length = scheduledNotificationIds.length;
                for (int i = 0; i < length; i++) {
                    PendingIntent pint = PendingIntent.getBroadcast(
                            currentActivity,
                            Integer.parseInt(scheduledNotificationIds[i]),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    manager.cancel(pint);
                }

                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // The list is removed after cancelling so a later clear does not process the same
                // codes again.
                editor.remove(SCHEDULED_IDS_KEY);
                editor.apply();
            }
        }
    }
}
