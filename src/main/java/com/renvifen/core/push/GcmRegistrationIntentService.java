/*
 * Runs on the IntentService worker thread and either deletes the GCM token or fetches a new one
 * for the configured sender id. A fetched token goes to GcmUtils.onRegistered for storage.
 */
package com.renvifen.core.push;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;

import timber.log.Timber;

public class GcmRegistrationIntentService extends IntentService {

    private static String gcmToken;

    public GcmRegistrationIntentService() {
        super("GcmRegService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String senderId = Config.GCM_SENDER_ID;
        if (senderId == null || senderId.isEmpty()) {
            Timber.e("Push isn't configured properly - failed to find GCM_SENDER_ID");
            return;
        }
        // A true deleteToken extra selects deletion; if the extra is absent or false, a token is
        // fetched. Failures in either branch are only logged.
        if (intent.getBooleanExtra("deleteToken", false)) {
            try {
                InstanceID.getInstance(this).deleteToken(senderId, "GCM");
            } catch (Exception e) {
                Timber.e(e.getMessage(), e);
            }
        } else {
            try {
                gcmToken = InstanceID.getInstance(this).getToken(senderId, "GCM");
                GcmUtils.onRegistered(Application.getContext(), gcmToken);
            } catch (Exception e) {
                Timber.e(e.getMessage(), e);
            }
        }
    }
}
