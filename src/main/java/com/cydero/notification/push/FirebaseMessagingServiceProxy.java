/*
 * Firebase messaging entry point that filters incoming data messages and routes them to an
 * origin-specific handler. onMessageReceived drops a message when the static switch is off, the
 * message or its data is empty, or NotificationUtils reports that its channel cannot receive.
 * Otherwise it converts the data to JSON, marks it as remote and launched from a notification, and
 * queues it as a Unity event for NotificationNativeBridge. It then dispatches on the "origin"
 * field: "solrolor" or an empty value goes to SolrolorFirebaseMessagingService, and any other
 * value is resolved by reflection.
 */
package com.cydero.notification.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydero.notification.NotificationUtils;
import com.cydero.unity.PendingEventManager;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingServiceProxy extends FirebaseMessagingService {
    private static final String HANDLE_NATIVE_NOTIFICATION_RECEIVED =
            "HandleNativeRemoteNotificationReceived";
    /**
     * When false, every incoming message is ignored; nothing in this class changes it.
     */
    private static boolean isNotificationEnabled = true;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (!isNotificationEnabled) {
            return;
        }

        if (message == null) {
            Log.w("[NOTIFICATION-SDK]", "Received empty message");
            return;
        }

        final Map<String, String> payload = message.getData();

        if (payload == null || payload.isEmpty()) {
            Log.w("[NOTIFICATION-SDK]", "Received empty payload");
            return;
        }

        final String origin = payload.get("origin");
        // The JSON copy gets two marker fields. If adding them fails, the error is logged and the
        // payload is still forwarded without them.
        final JSONObject jsonPayload = new JSONObject(payload);
        Log.d("[NOTIFICATION-SDK]", "Message data payload: " + payload);
        try {
            jsonPayload.put("notification_type", "remote");
            jsonPayload.put("SPLaunchedFromNotification", true);
        } catch (JSONException e) {
            Log.e("[NOTIFICATION-SDK]",
                    "Error adding notification_type and SPLaunchedFromNotification to JSON payload:"
                            + e.getMessage());
        }
        final String jsonPayloadString = jsonPayload.toString();
        final Context context = this.getApplicationContext();

        // This check runs before the Unity event is queued, so a message for a disabled channel
        // reaches neither Unity nor any origin handler.
        if (!NotificationUtils.canReceiveNotification(context, jsonPayload)) {
            Log.d("[NOTIFICATION-SDK]", "Notification not created because the notification channel is disabled");
            return;
        }

        // The Unity event is queued whether or not the origin handler later shows a notification.
        PendingEventManager.addEventsForUnity(
                "NotificationNativeBridge",
                HANDLE_NATIVE_NOTIFICATION_RECEIVED,
                jsonPayloadString);

        // A missing or empty origin is treated as Solrolor.
        if ("solrolor".equals(origin) || TextUtils.isEmpty(origin)) {
            SolrolorFirebaseMessagingService.onMessageReceived(payload,
                    jsonPayloadString,
                    message,
                    context);
        } else {
            resolveUnknownOrigin(origin, payload, jsonPayloadString, message, context);
        }
    }

    /**
     * Looks up a static onMessageReceived(Map, String, RemoteMessage, Context) on a class named
     * from the origin. For example, "abc" maps to
     * com.cydero.abc.push.AbcFirebaseMessagingService. Returns false if the class or method is
     * missing or the call throws.
     */
    protected boolean resolveUnknownOrigin(String origin,
                                           Map<String, String> payload,
                                           String jsonPayloadString,
                                           RemoteMessage message,
                                           Context context) {
        // The package part keeps the origin's case, while the class name has its first letter
        // upper-cased and the rest lower-cased. For example "MyGame" gives
        // com.cydero.MyGame.push.MygameFirebaseMessagingService.
        boolean found = false;
        String className = "com.cydero." + origin + ".push.";
        className += origin.substring(0, 1).toUpperCase();
        className += origin.substring(1).toLowerCase();
        className += "FirebaseMessagingService";
        try {
            Class<?> cls = Class.forName(className);
            if (cls != null) {
                Method m = cls.getMethod("onMessageReceived",
                        new Class[]{Map.class, String.class, RemoteMessage.class, Context.class});
                if (m != null) {
                    // invoke is called with a null receiver, which works only for a static method.
                    // Reflection failures, including exceptions thrown inside the handler, end up
                    // in the catch and leave found false.
                    m.invoke(null, payload, jsonPayloadString, message, context);
                    found = true;
                }
            }
        } catch (Throwable t) {
            Log.e("[NOTIFICATION-SDK]",
                    "Can't find the origin " + className + " that can handle it", t);
        }
        return found;
    }
}
