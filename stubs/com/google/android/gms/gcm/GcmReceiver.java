// Stand-in for Google Cloud Messaging (not served here): only the members this app calls.
// Nothing arrives from a GCM server here; a RECEIVE broadcast that is posted (e.g. by a test) is
// handed to this app's service for that action, holding a wake lock while it starts.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        startWakefulService(context, service);
    }
}
