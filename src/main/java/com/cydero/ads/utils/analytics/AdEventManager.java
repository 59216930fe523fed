/*
 * Static fan-out of ad events to the listeners registered here, with no queueing or threading of
 * its own.
 */
package com.cydero.ads.utils.analytics;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted ad event to every registered listener, in registration order.
 */
public class AdEventManager {

    /**
     * Copy-on-write, so a listener may add or remove listeners during postEvent without breaking
     * the loop. The loop keeps the snapshot it started with.
     */
    private static final List<AdEventListener> listeners = new CopyOnWriteArrayList<AdEventListener>();

    public static void addEventListener(AdEventListener listener) {
        // Adding the same listener twice is ignored, so that listener gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeEventListener(AdEventListener listener) {
        listeners.remove(listener);
    }

    public static void postEvent(EventType eventType, AdFailureReason failureReason, AdNetwork network, AdType adType, boolean isBackfill) {
        AdEvent event = new AdEvent(eventType, failureReason, network, adType, isBackfill);
        for (AdEventListener listener : listeners) {
            listener.onReceiveEvent(event);
        }
    }
}
