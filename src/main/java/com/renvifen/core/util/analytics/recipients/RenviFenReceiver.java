package com.renvifen.core.util.analytics.recipients;

import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

/**
 * Hands every event to the game server's batched client-event log, named for the RENVIFEN
 * recipient, with the event's class as its context. Super properties are not sent there.
 */
public class RenviFenReceiver implements AnalyticsReceiver {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = RenviFenReceiver.class.getCanonicalName();

    public RenviFenReceiver() {
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        return true;
    }

    @Override
    public void log(Event event) {
        RenviFenAnalyticsController.getInstance().log(
                new ClientEvent(event.getEventType().getName(AnalyticsRecipient.RENVIFEN), event.getClass().getCanonicalName()));
    }

    @Override
    public void setSuperProperty(String key, String value) {
    }

    @Override
    public void setSuperProperty(String key, long value) {
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
    }
}
