/*
 * Receives GCM messages and routes them. Payloads tagged with lp_version go to a separate listener
 * service; all others are parsed as JSON from the "Message" extra and passed to a PushController
 * created on first use.
 */
package com.renvifen.core.push;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmReceiver;
import com.renvifen.core.util.Config;

import java.util.Set;

import timber.log.Timber;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {
    private PushController pushController;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        //Handle LeanPlum messages
        if (data.containsKey("lp_version")) {
            // Copies the sender into the extras and re-sends them as a RECEIVE intent to the named
            // component, started as a wakeful service so the device stays awake. The early return
            // keeps these payloads out of handlePush.
            data.putString("from", from);
            Intent messageIntent = new Intent();
            messageIntent.putExtras(data);
            messageIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            messageIntent.setComponent(new ComponentName(getPackageName(), "com.leanplum.LeanplumPushListenerService"));
            GcmReceiver.startWakefulService(getApplicationContext(), messageIntent);
            return;
        }
        handlePush(data);
    }

    private void handlePush(Bundle extras) {
        if (pushController == null) {
            pushController = new PushController();
        }
        String json = extras.getString("Message");

        // Dev builds only: logs every extra and broadcasts the raw JSON locally, tagged with
        // source "gcm", before it is parsed.
        if (Config.isDevBuild()) {
            StringBuilder bundleBuffer = new StringBuilder();
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                bundleBuffer.append(key).append(":").append(extras.getString(key)).append(", ");
            }
            Timber.d("Intent: %s", bundleBuffer.toString());

            Intent i = new Intent("com.renvifen.core.push.RAW");
            i.putExtra("json", json);
            i.putExtra("source", "gcm");
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            mLocalBroadcastManager.sendBroadcast(i);
        }

        Message message = Message.fromJson(json);
        pushController.onPush(message);
    }
}
