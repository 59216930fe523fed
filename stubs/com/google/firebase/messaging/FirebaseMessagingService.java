// Stand-in for Firebase Cloud Messaging (not served here): only the members this app calls.
// A started MESSAGING_EVENT intent (posted, e.g. by a test) becomes onMessageReceived with the
// intent's extras as the message data, on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }
}
