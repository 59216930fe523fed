/*
 * Background Android service that keeps a polling thread alive and schedules an alarm that
 * restarts it about every 30 minutes. It turns push messages into local broadcasts and status bar
 * notifications, and hands billing receipts to a thread pool. Android calls onCreate before
 * onStartCommand, and onCreate creates the executor and localBroadcaster used later. Each start
 * command then calls startPolling and, for a billing event intent, builds a ReceiptRequest and
 * submits it. The static fields pollThread, sessionId and subscriptionSettings are shared across
 * service instances.
 */
package com.renvifen.dice.api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.SubscriptionSettings;

import com.renvifen.analytics.EventTracker;
import com.renvifen.dice.R;
import com.renvifen.generic.GameboardActivity;
import com.renvifen.vendor.google.BillingService;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIService extends Service {
    /**
     * Fixed notification ids: a new message notification replaces the previous one under id 12,
     * and turn and unknown-type notifications share id 11. This service therefore shows at most
     * two notifications at a time.
     */
    public static int messageNotificationId = 12;
    public static int turnNotificationId = 11;
    /**
     * Static, so the polling thread and its sessionId outlive a single service instance;
     * startPolling replaces the thread only when it is null or has died.
     */
    private static Thread pollThread;
    static String sessionId;
    static SubscriptionSettings subscriptionSettings;
    android.support.v4.a.c localBroadcaster;
    BillingService billingService;
    private AlarmManager alarmManager;
    private ExecutorService executor;
    private NotificationManager notificationManager;
    HashMap<Long, Integer> requestIds;

    /**
     * Lazily fetches the notification manager and default subscription settings. It then starts a
     * new PollingThread with a fresh random sessionId only if no live thread exists, so repeated
     * start commands do not start duplicate pollers.
     */
    public void startPolling() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        if(subscriptionSettings == null) {
            subscriptionSettings = new SubscriptionSettings(null, "YOUR_SUBSCRIBE_KEY", "", true);
        }
        if(pollThread == null || !pollThread.isAlive()) {
            sessionId = UUID.randomUUID().toString();
            pollThread = new PollingThread(this);
            pollThread.start();
        }
    }

    public void onCreate() {
        // InitThread runs on its own thread, so the billing setup below happens only if
        // AppConfig.sharedInstance is already set when it is checked there.
        if(AppConfig.sharedInstance == null) {
            new InitThread(this).start();
        }

        localBroadcaster = android.support.v4.a.c.a(this);
        if(alarmManager == null) {
            alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        }
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service. The repeating
        // RTC_WAKEUP alarm fires now and then about every 1,800,000 ms (30 minutes), and each
        // firing re-enters onStartCommand, which restarts polling if the thread has died.
        PendingIntent alarmService = PendingIntent.getService(this, 0, new Intent(this, APIService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1800000, alarmService);
        // A cached pool adds threads on demand, so receipt tasks can run concurrently. submitTask
        // relies on this executor, so it must exist before any start command.
        executor = Executors.newCachedThreadPool();
        if(AppConfig.sharedInstance != null && billingService == null && AppConfig.billingStore == BillingStore.GoogleCheckout) {
            billingService = new BillingService();
            billingService.initialize(this);
        }
        requestIds = new HashMap<Long, Integer>();
    }

    /**
     * Returns START_STICKY on every path, asking Android to recreate the service after it is
     * killed. Only intents with the billing event action carry receipts, and only when the
     * configured store is GoogleCheckout.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("com.renvifen.dice.api.APIService", "Received start id " + startId + ": " + intent);
        startPolling();

        //Handle BILLING

        if(AppConfig.billingStore == BillingStore.GoogleCheckout && intent != null && "com.renvifen.vendor.google.BillingStateEvent".equals(intent.getAction())){
            // The extras hold the receipt JSON, the store id, the signature and the user id; an
            // intent without extras is ignored.
            Bundle b = intent.getExtras();
            if(b != null) {
                /* We need the receipt data, signature, and user id */
                String receipt = b.getString("com.renvifen.vendor.google.BillingReceiptJSON");
                BillingStore store = BillingStore.fromId(b.getInt("com.renvifen.vendor.google.BillingStore"));

                // Google receipts must contain a non-empty "orders" array. An absent or empty
                // array, or unparsable JSON, shows an error toast, logs a purchase-failure event
                // and returns before anything is submitted. Amazon receipts skip this check and
                // are only trimmed.
                if(store == BillingStore.GoogleCheckout) {
                    try{
                        JSONArray orders = new JSONObject(receipt).optJSONArray("orders");
                        if(orders == null || orders.length() == 0) {
                            Toast.makeText(this, "An error occurred crediting your purchase. Contact Pinegrove support.", Toast.LENGTH_LONG).show();
                            EventTracker.logEvent("PURCH_buyrolls_fail");
                            return START_STICKY;
                        }

                    }
                    catch(JSONException e){
                        Log.e("com.renvifen.dice.api.APIService", "JSON error parsing receipts", e);
                        Toast.makeText(this, "An error occurred crediting your purchase. Contact Pinegrove support.", Toast.LENGTH_LONG).show();
                        EventTracker.logEvent("PURCH_buyrolls_fail");
                        return START_STICKY;
                    }
                }
                else if(store == BillingStore.AmazonMarketplace)
                    receipt = receipt.trim();

                String signature = b.getString("com.renvifen.vendor.google.BillingReceiptSignature");
                String userId = b.getString("com.renvifen.vendor.google.BillingUserId");

                // The request runs on the executor through submitReceipt, with a ReceiptCallback
                // as the Handler that receives the result.
                ReceiptRequest request = ReceiptRequest.create(this, receipt, signature, userId, store);
                submitReceipt(request, new ReceiptCallback(this));
            }
        }

        return START_STICKY;
    }

    /**
     * Returns null, so the service cannot be bound; it is driven only through start intents.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Maps the push type to an action: 100 to 103 give NEW_TURN, 200 gives NEW_MESSAGE, and any
     * other type gives ACTION_UNKNOWN. It then broadcasts the message fields and posts a
     * notification whose tap opens GameboardActivity. For example, type 102 broadcasts NEW_TURN
     * and posts under turnNotificationId with the action extra "loadGame".
     */
    private void showNotification(PushMessage message) {
        String actionString = "com.renvifen.dice.api.ACTION_UNKNOWN";
        switch(message.type) {
            case 101:
            case 102:
                actionString = "com.renvifen.dice.api.NEW_TURN";
                break;
            case 103:
                actionString = "com.renvifen.dice.api.NEW_TURN";
                break;
            case 200:
                actionString = "com.renvifen.dice.api.NEW_MESSAGE";
                break;
            case 100:
                actionString = "com.renvifen.dice.api.NEW_TURN";
                break;
        }

        //Send a local broadcast
        Intent localBroadcastIntent = new Intent(actionString);
        localBroadcastIntent.putExtra("com.renvifen.dice.push",message.type);
        localBroadcastIntent.putExtra("com.renvifen.dice.action",actionString);
        localBroadcastIntent.putExtra("com.renvifen.dice.local", false);
        localBroadcastIntent.putExtra("com.renvifen.dice.gameId", message.gameId);
        localBroadcastIntent.putExtra("com.renvifen.dice.recipientId", message.recipientId);
        localBroadcastIntent.putExtra("com.renvifen.dice.senderId", message.senderId);
        localBroadcaster.a(localBroadcastIntent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The sound preference counts as on when it has never been set.
        boolean notificationSoundsEnabled = prefs.getBoolean("notificationSoundsPref", true);

        // The three branches differ only in the intent action, the action extra ("loadGame" or
        // "refresh") and the notification id. Unknown types also omit the "local" extra. The sound
        // URI addresses a resource inside this package.
        if(message.type == 200) {
            Notification n = new Notification(R.drawable.notification_icon, message.message, message.timestamp.getTime());
            Intent returnIntent = new Intent(this, GameboardActivity.class);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            returnIntent.setAction(actionString);
            returnIntent.putExtra("com.renvifen.dice.push", message.type);
            returnIntent.putExtra("com.renvifen.dice.action", "loadGame");
            returnIntent.putExtra("com.renvifen.dice.local", false);
            returnIntent.putExtra("com.renvifen.dice.gameId", message.gameId);
            returnIntent.putExtra("com.renvifen.dice.fromNotification", true);
            // FLAG_CANCEL_CURRENT cancels any matching earlier pending intent before creating this
            // one, so the tap carries the current extras, such as this message's gameId.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, returnIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            n.setLatestEventInfo(this, message.message, message.message, contentIntent);
            if(notificationSoundsEnabled) { //default to on
                n.audioStreamType = AudioManager.STREAM_NOTIFICATION;
                n.sound = Uri.parse("android.resource://" + getPackageName() + "/2131099652");
            }
            // Message notifications use their own id, so a new message replaces only the previous
            // message notification and leaves the turn one.
            notificationManager.notify(messageNotificationId, n);
        }
        else if(message.type == 100 || message.type == 102 || message.type == 101 || message.type == 103) {
            Notification n = new Notification(R.drawable.notification_icon, message.message, message.timestamp.getTime());
            Intent returnIntent = new Intent(this, GameboardActivity.class);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            returnIntent.setAction("com.renvifen.dice.api.NEW_TURN");
            returnIntent.putExtra("com.renvifen.dice.push", message.type);
            returnIntent.putExtra("com.renvifen.dice.action", "loadGame");
            returnIntent.putExtra("com.renvifen.dice.local", false);
            returnIntent.putExtra("com.renvifen.dice.gameId", message.gameId);
            returnIntent.putExtra("com.renvifen.dice.fromNotification", true);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, returnIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            n.setLatestEventInfo(this, message.message, message.message, contentIntent);
            if(notificationSoundsEnabled) { //default to on
                n.audioStreamType = AudioManager.STREAM_NOTIFICATION;
                n.sound = Uri.parse("android.resource://" + getPackageName() + "/2131099652");
            }
            // Shares its id with unknown-type notifications, so either kind replaces the other.
            notificationManager.notify(turnNotificationId, n);
        }
        else {
            Notification n = new Notification(R.drawable.notification_icon, message.message, message.timestamp.getTime());
            Intent returnIntent = new Intent(this, GameboardActivity.class);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            returnIntent.setAction("com.renvifen.dice.api.ACTION_UNKNOWN");
            returnIntent.putExtra("com.renvifen.dice.push", message.type);
            returnIntent.putExtra("com.renvifen.dice.action", "refresh");
            returnIntent.putExtra("com.renvifen.dice.gameId", message.gameId);
            Log.d("com.renvifen.dice.api.APIService", "Game id: " + message.gameId);
            returnIntent.putExtra("com.renvifen.dice.fromNotification", true);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, returnIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            n.setLatestEventInfo(this, message.message, message.message, contentIntent);
            if(notificationSoundsEnabled) { //default to on
                n.audioStreamType = AudioManager.STREAM_NOTIFICATION;
                n.sound = Uri.parse("android.resource://" + getPackageName() + "/2131099652");
            }
            notificationManager.notify(turnNotificationId, n);    }
    }

    /**
     * Returns false instead of throwing when the executor rejects the task, for example after
     * shutdown.
     */
    public boolean submitTask(Runnable task) {
        boolean submitted = true;
        try {
            executor.submit(task);
        } catch (RejectedExecutionException e) {
            submitted = false;
        }
        return submitted;
    }

    /**
     * Wraps the request in a ReceiptTask that reports to the given Handler; the result is that of
     * submitTask.
     */
    public boolean submitReceipt(ReceiptRequest receiptRequest, Handler target) {
        return submitTask(new ReceiptTask(this, receiptRequest, target));
    }

    /**
     * Static, so it needs only a Context. It loads pending ReceiptRequests and passes them, with a
     * ReceiptSender, to ReceiptService.send, without using this service's executor.
     */
    public static void sendReceipts(Context context) {
        ReceiptService.send(context, ReceiptRequest.loadPending(context), new ReceiptSender(context));
    }



}
