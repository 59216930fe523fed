/*
 * Runs in the background and keeps one PubNub subscription open on a channel built from test or
 * production mode, the game and the session token. Each JSON message is handed to PushController.
 * onCreate prepares the controller, alarm manager and PubNub client. Each onStartCommand rebuilds
 * the channel name and starts a listener thread only when a session token exists and no live
 * listener remains. It then re-arms a repeating alarm that starts the service again.
 */
package com.renvifen.core.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fbt.Callback;
import com.fbt.Pubnub;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

import java.util.HashMap;

import org.json.JSONObject;

public class PushService extends Service {
    private static final String TAG = PushService.class.getCanonicalName();

    /**
     * Read by the listener thread when it starts. Later onStartCommand calls overwrite it, but a
     * running subscription keeps the channel it was given.
     */
    private String channel;
    private Pubnub pubnub;

    private PushController pushController;
    private PushReceiver mPushReceiver = new PushReceiver();
    /**
     * Null means no listener is running; the thread sets it back to null when subscribe returns
     * normally.
     */
    private Thread mPushListener;

    AlarmManager alarmManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameContext.getInstance().log().d(TAG, "onCreate");

        pushController = new PushController(this);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        pubnub = new Pubnub("", Config.PUBNUB_SUBSCRIBE_KEY, "", "", true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Preferences preferences = new Preferences();

        String prefix;
        if (preferences.isTestMode()) {
            prefix = "test";
        } else {
            prefix = "prod";
        }

        // For example, test mode with a game other than DICE gives "test.<game value>.<token>",
        // while DICE in production gives "prod.<token>".
        if (Config.GAME != Enums.Games.DICE) {
            prefix += "." + Config.GAME.getValue();
        }

        // If the token is null, the name still contains "null", but haveChannel below then blocks
        // the subscription.
        channel = prefix + "." + preferences.getSessionToken();
        GameContext.getInstance().log().d(TAG, "onStartCommand: " + prefix);

        boolean haveChannel = preferences.getSessionToken() != null
                                && preferences.getSessionToken().length() != 0;

        // A dead listener, for example one ended by an exception that left the field set, is
        // cleared here so a new one can start.
        if (mPushListener != null && mPushListener.isAlive() == false) {
            mPushListener = null;
        }

        if (haveChannel && mPushListener == null) {
            mPushListener = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GameContext.getInstance().log().d(TAG, "started pubnub listener");
                        HashMap<String, Object> args = new HashMap<String, Object>(2);
                        args.put("channel", channel);
                        args.put("callback", mPushReceiver);

                        // Blocks on this thread for as long as the subscription runs; the line
                        // after it runs only once subscribe returns.
                        pubnub.subscribe(args);
                        Log.e(TAG,"pubnub.subscribe exited!");
                        mPushListener = null;
                    } catch (Exception e) {
                        GameContext.getInstance().log().e(TAG, "Pubnub exception", e);
                    }
                }
            });
            mPushListener.setName("pubnub.subscribe");
            mPushListener.setDaemon(true);
            mPushListener.start();
        } else if (haveChannel == false) {
            GameContext.getInstance().log().d(TAG, "Not starting, no channel");
        } else {
            GameContext.getInstance().log().d(TAG, "Not starting, pubnub already running");
        }

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }

        Intent restartIntent = new Intent(this, PushService.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier restart intent, so each
        // call re-arms one alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The alarm fires first after one interval, then roughly every 1800000 ms (30 minutes),
        // waking the device. Each firing starts this service, which sets the alarm again, so a
        // first firing of now would restart the service at once, over and over.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1800000L, 1800000L, pendingIntent);
        // START_STICKY has the system recreate the service after it is killed; the intent may then
        // be null, which this method never reads.
        return START_STICKY;
    }

    class PushReceiver implements Callback {
        @Override
        public boolean subscribeCallback(String channel, Object message) {
            try {
                // Messages that are not JSON objects are ignored.
                if (message instanceof JSONObject) {
                    JSONObject jmessage = (JSONObject) message;
                    GameContext.getInstance().log().d(TAG, jmessage.toString());

                    // In test mode the raw JSON is broadcast locally before parsing, so it goes
                    // out even if parsing then fails.
                    if(Config.MODE.equals("test")) {
                        LocalBroadcastManager mLocalBroadcastManager =
                                LocalBroadcastManager.getInstance(PushService.this);
                        Intent rawIntent = new Intent("com.renvifen.core.push.RAW");
                        rawIntent.putExtra("json", jmessage.toString());

                        rawIntent.putExtra("source", "pubnub");
                        mLocalBroadcastManager.sendBroadcast(rawIntent);
                    }

                    // Any parse, analytics or controller exception is caught below and only
                    // logged, and the callback still returns true.
                    Message pushMessage = Message.fromJson(jmessage.toString());
                    Application.getAnalytics().log(Analytics.PUSH_received, new Params().put("medium", "pubnub").put("type", pushMessage.getType().getValue()));
                    pushController.onPush(pushMessage);
                }
            } catch (Exception e) {GameContext.getInstance().log().e(TAG, "Pubnub exception", e);}
            return true;
        }

        @Override
        public boolean presenceCallback(String channel, Object message) {
            // This and the remaining callbacks only log the event.
            Log.e("PresenceCallback", "Channel:" + channel + "-" + message.toString());
            return true;
        }

        @Override
        public void errorCallback(String channel, Object message) {
            Log.e("ErrorCallback", "Channel:" + channel + "-" + message.toString());
        }

        @Override
        public void connectCallback(String channel) {
            Log.e("ConnectCallback", "Connected to channel :" + channel);
        }

        @Override
        public void reconnectCallback(String channel) {
            Log.e("ReconnectCallback", "Reconnected to channel :" + channel);
        }

        @Override
        public void disconnectCallback(String channel) {
            Log.e("DisconnectCallback", "Disconnected to channel :" + channel);
        }
    }
}
