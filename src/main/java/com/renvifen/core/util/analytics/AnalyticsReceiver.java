/*
 * Contract each analytics destination implements: a per-event-type subscription check, event
 * logging, and setting string, long or boolean super properties under a given key.
 */
package com.renvifen.core.util.analytics;

import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

public interface AnalyticsReceiver {
    public boolean isSubscribedToEventType(EventType eventType);

    public void log(Event event);

    public void setSuperProperty(String key, String value);

    public void setSuperProperty(String key, long value);

    public void setSuperProperty(String key, boolean value);

}
