package com.renvifen.core.util.analytics.reporting;

import com.renvifen.core.Application;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;

import java.util.concurrent.TimeUnit;

/**
 * Reports the signed-in user's profile (id, name, e-mail, UTC offset) to every analytics
 * recipient: at most once a day, or at once when forced.
 */
public class ReportController {
    private static final String EVENT_REPORT = "com.renvifen.core.util.analytics.reporting.report";

    private ReportController() {
    }

    public static void report(boolean force) {
        if (force || LimitedEvent.sinceInterval(EVENT_REPORT, 24, TimeUnit.HOURS)) {
            Application.getAnalytics().setUserProperties(Preferences.getInstance());
            LimitedEvent.occur(EVENT_REPORT);
        }
    }
}
