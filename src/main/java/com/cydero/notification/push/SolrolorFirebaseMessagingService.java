/*
 * Turns a data message into a system notification, but only while the Unity activity is not in the
 * foreground; in the foreground nothing happens. Title and text come either from the "title" and
 * "body" keys or from a JSON string in "Message" or "message", where Android-specific fields win.
 * A missing title falls back to the app label or the "app_name" string.
 * NotificationUtils.createNotification receives the full JSON payload and runs only when both a
 * title and a text were found.
 */
package com.cydero.notification.push;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.cydero.notification.NotificationUtils;
import com.cydero.unity.UnityActivityManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static handler for messages whose origin is Solrolor or missing.
 */
public class SolrolorFirebaseMessagingService {

    private static final String APP_NAME_RESOURCE_STRING = "app_name";
    /**
     * Same literal that the proxy compares the origin against.
     */
    public static final String SOLROLOR_ORIGIN = "solrolor";

    private SolrolorFirebaseMessagingService() {

    }

    public static void onMessageReceived(Map<String, String> payload,
                                         String jsonPayloadString,
                                         RemoteMessage message,
                                         Context context) {
        final UnityActivityManager unityActivityManager = UnityActivityManager.getInstance();
        if (!unityActivityManager.isInForeground()) {
            String messageTitle = null;
            String messageText = null;
            final String rawMessage;
            // "Message" is checked before "message". A key that is present but holds a null value
            // also sends the message down the title/body path.
            if (payload.containsKey("Message")) {
                rawMessage = payload.get("Message");
            } else if (payload.containsKey("message")) {
                rawMessage = payload.get("message");
            } else {
                rawMessage = null;
            }

            if (rawMessage == null) {
                // Titled Body Notification model
                messageTitle = payload.get("title");
                messageText = payload.get("body");
            } else {
                try {
                    final JSONObject jsonMessage = new JSONObject(rawMessage);
                    // A field counts only if it is present, not JSON null, not the string "null"
                    // and not empty. For example {"AndroidTitle":"","Title":"Hi"} gives the title
                    // "Hi".
                    if (jsonMessage.has("AndroidTitle") && !jsonMessage.isNull("AndroidTitle")
                            && !"null".equals(jsonMessage.getString("AndroidTitle"))
                            && !jsonMessage.getString("AndroidTitle").isEmpty()) {
                        messageTitle = jsonMessage.getString("AndroidTitle");
                    } else if (jsonMessage.has("Title") && !jsonMessage.isNull("Title")
                            && !"null".equals(jsonMessage.getString("Title"))
                            && !jsonMessage.getString("Title").isEmpty()) {
                        messageTitle = jsonMessage.getString("Title");
                    } else {
                        // With no usable title field, the application label resource becomes the
                        // title.
                        messageTitle = context.getString(context.getApplicationInfo().labelRes);
                    }
                    // There is no fallback for the text; if neither text field qualifies,
                    // messageText stays null and no notification is created.
                    if (jsonMessage.has("AndroidText") && !jsonMessage.isNull("AndroidText")
                            && !"null".equals(jsonMessage.getString("AndroidText"))
                            && !jsonMessage.getString("AndroidText").isEmpty()) {
                        messageText = jsonMessage.getString("AndroidText");
                    } else if (jsonMessage.has("Text") && !jsonMessage.isNull("Text")
                            && !"null".equals(jsonMessage.getString("Text"))
                            && !jsonMessage.getString("Text").isEmpty()) {
                        messageText = jsonMessage.getString("Text");
                    }
                } catch (JSONException ex) {
                    Log.w("[NOTIFICATION-SDK]", "Unable to parse Message element of received GCM message - ignoring");
                }
            }

            String title = messageTitle;
            // This branch runs only for the title/body path without a "title" value or after a
            // parse failure. A missing app_name resource gives an empty title.
            if (title == null) {
                final Resources res = context.getResources();
                final int resId =
                        res.getIdentifier(APP_NAME_RESOURCE_STRING,
                                "string",
                                context.getPackageName());
                title = resId != 0 ? res.getString(resId) : "";
            }

            // The literal "null" in either field blocks the notification, while an empty title is
            // still accepted.
            if (title != null && messageText != null && !title.equals("null") && !messageText.equals("null")) {
                Log.d("[NOTIFICATION-SDK]", "Creating notification from game-specific GCM message");
                NotificationUtils.createNotification(
                        context,
                        title,
                        messageText,
                        jsonPayloadString,
                        false);
            }
        }
    }
}
