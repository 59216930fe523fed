// Stand-in for Google Analytics v1 (not served here): only the members this app calls.
// Keeps the install referrer in the tracker; nothing is sent.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            GoogleAnalyticsTracker.getInstance().setReferrer(referrer);
        }
    }
}
