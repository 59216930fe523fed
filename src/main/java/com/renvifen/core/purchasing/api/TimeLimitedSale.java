/*
 * Decides whether a sale window, a start time plus a length in seconds, covers the current server
 * time, and reports how much of the window is left. The device clock is shifted by the server
 * offset from DiceMasterManager before any comparison.
 */
package com.renvifen.core.purchasing.api;

import com.renvifen.core.dicemaster.DiceMasterManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeLimitedSale {
    private Date startTime;
    private int durationSeconds;

    public boolean isActive() {
        Date serverNow = new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset());
        Date endTime = new Date(startTime.getTime() + TimeUnit.SECONDS.toMillis(durationSeconds));
        // Both bounds are strict, so the exact start and end instants count as inactive.
        return serverNow.after(startTime) && serverNow.before(endTime);
    }

    public long getTimeRemainingInMillis() {
        if (isActive()) {
            Date serverNow = new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset());
            Date endTime = new Date(startTime.getTime() + TimeUnit.SECONDS.toMillis(durationSeconds));
            // The current time is read again here, a moment after isActive, so the result can be a
            // few milliseconds lower than the window measured there.
            return endTime.getTime() - serverNow.getTime();
        } else {
            return 0L;
        }
    }
}
