/*
 * Shows a support message as a remote (non-local) notification: the data map's app name becomes
 * the title, a fixed line becomes the body, and the incoming message text is passed on as the
 * payload.
 */
package com.cydero.helpshift.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.cydero.notification.NotificationUtils;

import java.util.Map;

public class HelpshiftFirebaseMessagingService {

  public static void onMessageReceived(Map<String, String> data, String message, RemoteMessage remoteMessage, final Context applicationContext) {
    NotificationUtils.createNotification(
      applicationContext,
      data.get("app_name"),
      "New message from Support",
      message,
      false,
      data.get("LargeIconUrl"),
      false
    );
  }
}
