/*
 * An immutable record of one ad event. AdEventManager.postEvent builds it, and every listener
 * receives the same instance.
 */
package com.cydero.ads.utils.analytics;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

/**
 * One analytics event about an ad, as posted through AdEventManager.
 */
public class AdEvent {
    public final EventType eventType;
    /**
     * NONE when nothing failed, as in the interstitial wrapper's load-requested and shown events.
     */
    public final AdFailureReason failureReason;
    public final AdNetwork network;
    public final AdType adType;
    /**
     * The interstitial wrapper always posts false here.
     */
    public final boolean isBackfill;

    public AdEvent(EventType eventType, AdFailureReason failureReason, AdNetwork network, AdType adType, boolean isBackfill) {
        this.eventType = eventType;
        this.failureReason = failureReason;
        this.network = network;
        this.adType = adType;
        this.isBackfill = isBackfill;
    }
}
