/*
 * Buffers ClientEvents in one shared list and sends them in batches through
 * RenviFenAnalyticsDataSource. log appends an event and calls dispatch when the list holds more
 * than maxEvents, or when more than maxAge ms have passed since the last dispatch. dispatch copies
 * the list, hands the copy to the data source, then clears the list and resets the timer.
 */
package com.renvifen.core.util.analytics.datasource;

import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RenviFenAnalyticsController
{
    private static RenviFenAnalyticsController ourInstance = new RenviFenAnalyticsController();
    private final List<ClientEvent> events = new ArrayList<>();

    private Date lastDispatch = new Date();

    /**
     * Both limits come from mutable settings, read once when the singleton is built.
     */
    private long maxAge = Settings.getMutableInt(R.integer.android_analytics_max_age_ms);
    private int maxEvents = Settings.getMutableInt(R.integer.android_analytics_max_count);

    public static RenviFenAnalyticsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new RenviFenAnalyticsController();
        }
        return ourInstance;
    }

    private RenviFenAnalyticsController() {
    }

    public void log(ClientEvent clientEvent) {
        synchronized(events) {
            events.add(clientEvent);
        }

        if (events.size() > maxEvents ||
                (new Date().getTime() - lastDispatch.getTime()) > maxAge) {
            dispatch();
        }
    }

    public void dispatch() {
        // Check if any events exist.  If not, nothing to send
        if (events.size() == 0) { return; }

        List<ClientEvent> eventsCopy;
        synchronized(events) {
            eventsCopy = new ArrayList<>();
            eventsCopy.addAll(events);
        }

        RenviFenAnalyticsDataSource.reportEvents(eventsCopy, new RenviFenAnalyticsDataSource.ReportListener() {
            @Override
            public void onReportSuccess() {

            }

            @Override
            public void onReportFailure() {

            }
        });
        // The list is cleared right after the request is started, and both listener callbacks are
        // empty, so the outcome of the send does not change the buffer.
        synchronized (events) {
            events.clear();
        }
        lastDispatch = new Date();
    }
}
