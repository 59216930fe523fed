/*
 * Reports app opens to MoPub's conversion tracker; every other event type and all super properties
 * are ignored.
 */
package com.renvifen.core.util.analytics.recipients;

import com.mopub.mobileads.MoPubConversionTracker;
import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

public class MoPubReceiver implements AnalyticsReceiver {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = MoPubReceiver.class.getCanonicalName();

    public MoPubReceiver() {
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // appOpen is the only accepted type.
        switch (eventType) {
            case appOpen:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void log(Event event) {
        switch (event.getEventType()) {
            case appOpen:
                // A new tracker is built for each call and given the application context rather
                // than an activity.
                new MoPubConversionTracker().reportAppOpen(Application.getContext());
                break;
        }
    }

    /**
     * Super properties are not forwarded to MoPub, so all three setters are empty.
     */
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
