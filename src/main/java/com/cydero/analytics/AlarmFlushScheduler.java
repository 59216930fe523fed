/*
 * Sets a one-shot wake-up alarm that broadcasts an explicit intent to AnalyticsDispatcher once the
 * configured flush interval has passed, and sets it at most once per interval.
 */
package com.cydero.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cydero.analytics.util.LogUtils;

class AlarmFlushScheduler implements FlushScheduler {

    private final Context context;
    private final long flushInterval;
    private long lastTimeScheduled;

    AlarmFlushScheduler(Context context, Settings settings) {
        this.context = context;
        this.flushInterval = settings.getFlushInterval();
    }


    @Override
    public void schedule() {
        long currentTime = System.currentTimeMillis();

        // With a 30000 ms interval and the last schedule at 100000, a call at 110000 gives 10000 <
        // 30000 and returns without touching the alarm; lastTimeScheduled starts at 0, so the
        // first call goes through.
        if (currentTime - lastTimeScheduled < flushInterval) {
            return;
        }

        try {
            LogUtils.log("Scheduling flush in %dms", flushInterval);

            Intent intent = new Intent(context, AnalyticsDispatcher.class);
            // The fixed request code 420 and identical intent give every call the same
            // PendingIntent, so AlarmManager.set replaces the pending alarm rather than adding
            // another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 420, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                             currentTime + flushInterval, pendingIntent);
            // This is updated only after the alarm is set, so after a SecurityException the next
            // call tries again.
            lastTimeScheduled = currentTime;
        } catch (SecurityException e) {
            LogUtils.log("Exception setting alarms", e);
        }
    }
}
