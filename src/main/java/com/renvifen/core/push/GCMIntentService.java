/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread. Only regular
 * messages with non-empty extras are processed: their "Message" JSON string is parsed into a
 * Message and handed to a lazily created PushController. In test mode the raw payload is also
 * logged and rebroadcast locally. Every intent, handled or not, ends by releasing the wakeful
 * lock.
 */
package com.renvifen.core.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvifen.core.util.Config;

import timber.log.Timber;

public class GCMIntentService extends IntentService {
    private PushController pushController;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Created on the first intent, not in the constructor, and reused for later intents while
        // this service instance lives.
        if (pushController == null) {
            pushController = new PushController();
        }

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty extras and other message types skip handling but still reach the lock release
        // below.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Regular message push

                handlePush(extras);
            }
        }

        // Release the lock obtained by `GCMReceiver`.
        GCMReceiver.completeWakefulIntent(intent);
    }

    private void handlePush(Bundle bundle) {
        final String jsonData = bundle.getString("Message");

        if(Config.isTestMode()) {
            StringBuilder builder = new StringBuilder();
            for (String key : bundle.keySet()) {
                builder.append(key).append(":").append(bundle.getString(key)).append(", ");
            }
            Timber.d("Intent: %s", builder.toString());

            // The local broadcast carries the unparsed JSON and a "gcm" source tag, so in-app
            // listeners can inspect pushes before parsing.
            final Intent intent = new Intent("com.renvifen.core.push.RAW");
            intent.putExtra("json", jsonData);
            intent.putExtra("source", "gcm");

            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        final Message pushMessage = Message.fromJson(jsonData);

        pushController.onPush(pushMessage);
    }
}
