package com.cydero.notification.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cydero.notification.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Woken by the alarm LocalNotificationUtils.scheduleNotification sets. Builds the notification's
 * payload from the intent (its channel id and the APP_EXTRA: extras, without the prefix) and shows
 * the notification unless its channel is disabled.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(NotificationUtils.INTENT_TITLE_KEY);
        String message = intent.getStringExtra(NotificationUtils.INTENT_MESSAGE_KEY);
        boolean isLocal = intent.getBooleanExtra(NotificationUtils.INTENT_LOCAL_NOTIF_KEY, true);

        JSONObject payload = new JSONObject();
        try {
            payload.put("notification_type", "local");
            payload.put("SPLaunchedFromNotification", true);
            String channelId = intent.getStringExtra(LocalNotificationUtils.INTENT_CHANNEL_ID);
            if (channelId != null) {
                payload.put(LocalNotificationUtils.INTENT_CHANNEL_ID, channelId);
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (key.startsWith(NotificationUtils.INTENT_EXTRA_DATA_PREFIX)) {
                        payload.put(key.substring(NotificationUtils.INTENT_EXTRA_DATA_PREFIX.length()),
                                extras.getString(key));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("[NOTIFICATION-SDK]", "Error building the local notification payload", e);
        }

        if (!NotificationUtils.canReceiveNotification(context, payload)) {
            Log.d("[NOTIFICATION-SDK]", "Local notification not created because its channel is disabled");
            return;
        }
        NotificationUtils.createNotification(context, title, message, payload.toString(), isLocal);
    }
}
