package com.cydero.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the alarm AlarmFlushScheduler sets; flushes the queued events.
 */
public class AnalyticsDispatcher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.getInstance().flushEvents();
    }
}
