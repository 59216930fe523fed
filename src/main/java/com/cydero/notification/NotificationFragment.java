/*
 * Attaches a headless fragment to Unity's activity so that each resume forwards a notification tap
 * that opened the app to Unity. Only the first resume also reports whether notifications are
 * enabled and requests the Firebase push token. All results reach Unity as queued events for one
 * bridge object. start() must run with Unity's current activity set and being a FragmentActivity,
 * and it also creates the notification channels. Static flags keep start and the one-time resume
 * work from repeating across fragment instances.
 */
package com.cydero.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydero.notification.channels.NotificationChannelsUtils;
import com.cydero.unity.PendingEventManager;
import com.unity3d.player.UnityPlayer;

public class NotificationFragment  extends Fragment {

    private static final String HANDLE_NATIVE_REMOTE_NOTIFICATION_OPEN = "HandleNativeRemoteNotificationOpen";
    private static final String HANDLE_NATIVE_LOCAL_NOTIFICATION_OPEN = "HandleNativeLocalNotificationOpen";

    private static final String HANDLE_NATIVE_TOKEN_RECEIVED = "HandleNativePushToken";
    private static final String HANDLE_NATIVE_TOKEN_ERROR = "HandleNativePushTokenError";
    private static final String HANDLE_NATIVE_NOTIFICATION_STATUS = "HandleNativeNotificationStatus";

    public static final String HANDLE_NATIVE_UNITY_OBJECT = "NotificationNativeBridge";

    /**
     * Set before the UI-thread work is posted, so a second call returns at once even if the
     * fragment has not been added yet.
     */
    private static volatile boolean startExecuted;
    /**
     * Static, so the token and status reports run once per process rather than once per fragment
     * instance.
     */
    private static boolean onResumeExecuted;

    public static final String NOTIFICATION_TAG = "[NOTIFICATION-SDK]";
    private static NotificationFragment instance;

    public static void start() {
        if (startExecuted) {
            Log.w(NOTIFICATION_TAG,"NotificationFragment start was already executed");
            return;
        }

        // Set even when the activity turns out to be null below, so a failed start is never
        // retried.
        startExecuted = true;
        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Created and committed on the UI thread; commitAllowingStateLoss lets the add
                    // go through even after the activity has saved its state.
                    instance = new NotificationFragment();
                    ((FragmentActivity)UnityPlayer.currentActivity)
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(instance, "NotificationFragment")
                        .commitAllowingStateLoss();
                }
            });
            // Create the notification channels
            NotificationChannelsUtils.createNotificationChannels(UnityPlayer.currentActivity);
        } else {
            Log.e(NOTIFICATION_TAG,"UnityPlayer current activity is null");
        }
    }

    public void onResume() {
        super.onResume();

        // Runs on every resume, ahead of the one-time guard, so a tap that brings the running app
        // forward is still seen; onIntent drops intents it has already handled.
        onIntent(UnityPlayer.currentActivity.getIntent());

        if (onResumeExecuted) {
            Log.w(NOTIFICATION_TAG, "NotificationFragment onResume was already executed");
            return;
        }

        // Set before the token request, so if the request throws, later resumes do not try again.
        onResumeExecuted = true;
        CheckNotificationsEnabled();
        try {
            // The token arrives asynchronously: success sends it, a failed task sends the fixed
            // text "Task failed", and an exception while reading the result sends that exception's
            // message.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                public void onComplete(Task<String> task) {
                    try {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            Log.d(NOTIFICATION_TAG, "Push token: " + token);
                            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_RECEIVED, token);
                        } else {
                            Log.e(NOTIFICATION_TAG, "Failed to register FCM. This is serious bug the user won't receive any Push", task.getException());
                            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_ERROR, "Task failed");
                        }
                    } catch (Exception e) {
                        Log.e(NOTIFICATION_TAG, "Failed to get result from FirebaseMessagingService", e);
                        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_ERROR, e.getMessage());
                    }
                }
            });
        } catch(Exception e) {
            // Catches failures in starting the token request, as opposed to failures in reading
            // its result inside the listener.
            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_ERROR, e.getMessage());
            Log.e(NOTIFICATION_TAG, "Failed on push token receive process", e);
        }
    }

    private void onIntent(Intent intent) {
        if (intent == null) return;
        // Ids come from NotificationUtils.getIntent as the current time in milliseconds; -1 means
        // the intent has no id and is ignored.
        int id = intent.getIntExtra("id", -1);
        SharedPreferences notificationPrefs = UnityPlayer.currentActivity.getSharedPreferences("notification_prefs", 0);
        // Only forward each launch intent to Unity once
        if (notificationPrefs != null && id != -1 && notificationPrefs.getInt("last_intent_id", -1) != id) {
            try {
                // An intent with an id but without NotificationLaunch sends no event, yet its id
                // is still recorded below.
                if (intent.getBooleanExtra("NotificationLaunch", false)) {
                    String payload = intent.getStringExtra("payload");
                    if(intent.getBooleanExtra(NotificationUtils.INTENT_LOCAL_NOTIF_KEY,false)){
                        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_LOCAL_NOTIFICATION_OPEN, payload);
                    } else {
                        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_REMOTE_NOTIFICATION_OPEN, payload);
                    }

                }
                // Remembers the id so the same launch intent, which the activity keeps returning
                // on later resumes, is not forwarded again; e.g. id 5000 is sent once, stored,
                // then skipped next time because it matches last_intent_id.
                notificationPrefs.edit().putInt("last_intent_id", id).apply();
            } catch (Exception e) {
                Log.w(NOTIFICATION_TAG, "Failed to send intent url to Unity", e);
            }
        }
    }

    /**
     * Sends "1" or "0" for the app-wide notification setting only; individual channel settings are
     * not checked here.
     */
    private void CheckNotificationsEnabled() {
        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_NOTIFICATION_STATUS,
                NotificationManagerCompat.from(UnityPlayer.currentActivity).areNotificationsEnabled()
                ? "1"
                : "0"
        );
    }
}
