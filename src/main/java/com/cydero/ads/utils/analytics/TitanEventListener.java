/*
 * Forwards ad events to the Titan analytics Tracker, but only when the Tracker class can be
 * loaded. The first event runs a one-time classpath lookup that two flags guard. After that, each
 * event either goes to Tracker.trackAd, with its event type, failure reason and ad type mapped to
 * Titan's values, or is dropped silently. A missing Titan is logged once through AdLog.
 */
package com.cydero.ads.utils.analytics;

import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.cydero.analytics.Tracker;
import com.cydero.analytics.model.AdType;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forwards each ad event to Titan's Tracker, but only once the Tracker class has been found on the
 * classpath. The lookup runs at most once per listener.
 */
public class TitanEventListener implements AdEventListener {
    /**
     * True once a lookup has finished, whether it succeeded or not. It is read without a lock, so
     * later events skip the synchronized method.
     */
    AtomicBoolean hasCheckedExistence = new AtomicBoolean(false);
    /**
     * Set before hasCheckedExistence, so any thread that sees the check as done also sees the
     * final answer here.
     */
    AtomicBoolean titanExists = new AtomicBoolean(false);
    @Override
    public void onReceiveEvent(AdEvent adEvent) {
        // The unsynchronized read keeps most calls off the lock. performExistenceCheck checks
        // again under the lock, so two racing first events still run only one lookup.
        if(!hasCheckedExistence.get()) {
            performExistenceCheck();
        }
        if(titanExists.get()) {
            // Tracker is only reached on this branch, after its class loaded. The failure reason
            // is mapped even for non-failure events, so failureReason must be non-null or the
            // switch in toTitanReasonString throws NullPointerException.
            Tracker.trackAd(
                    toTitanAdEvent(adEvent.eventType),
                    adEvent.isBackfill,
                    toTitanReasonString(adEvent.failureReason),
                    adEvent.network.toString(),
                    toTitanAdType(adEvent.adType)
            );
        }
    }

    /**
     * Synchronized on this listener, so concurrent first events wait for a single lookup instead
     * of each running one.
     */
    private synchronized void performExistenceCheck() {
        // Set after the lookup, whether it failed or not, so a failed lookup is never retried and
        // its error is logged only once.
        if(hasCheckedExistence.get()) {
            // Another thread finished the lookup while this one waited for the lock.
            return;
        }
        try {
            // Passing false loads Tracker without running its static initializers, using the class
            // loader that loaded this listener.
            Class.forName("com.cydero.analytics.Tracker", false, getClass().getClassLoader());
            titanExists.set(true);
        } catch (Throwable throwable) {
            logError("Cannot track ad events through Titan because Titan does not exist.");
        }
        hasCheckedExistence.set(true);
    }

    /**
     * AD_LOAD_FAILED and AD_DISPLAY_FAILED both become FAILURE, so Titan cannot tell a load
     * failure from a display failure. A constant not listed returns null, and a null eventType
     * throws at the switch.
     */
    private static com.cydero.analytics.model.AdEvent toTitanAdEvent(EventType eventType) {
        com.cydero.analytics.model.AdEvent titanAdEvent = null;
        switch(eventType) {
            case AD_LOAD_REQUESTED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.REQUEST;
                break;
            case AD_LOAD_SUCCEEDED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.LOADED;
                break;
            case AD_LOAD_FAILED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.FAILURE;
                break;
            case AD_DISPLAY_FAILED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.FAILURE;
                break;
            case AD_DISPLAYED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.SHOW;
                break;
            case AD_CLICKED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.CLICK;
                break;
            case AD_IMPRESSION:
                titanAdEvent = com.cydero.analytics.model.AdEvent.IMPRESSION;
                break;
            case AD_MEDIATOR_BACKUP_ENABLED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.MEDIATOR_BACKUP_ENABLED;
                break;
            case AD_MEDIATOR_BACKUP_DISABLED:
                titanAdEvent = com.cydero.analytics.model.AdEvent.MEDIATOR_BACKUP_DISABLED;
                break;
            case NONE:
                titanAdEvent = com.cydero.analytics.model.AdEvent.NONE;
                break;
        }
        return titanAdEvent;
    }
    /**
     * Two names change on the way, e.g. NO_AD_AVAILABLE becomes "no_fill" and
     * INTERSTITIAL_ALREADY_DISPLAYING becomes "ad_already_displaying"; any unlisted constant keeps
     * "unknown".
     */
    private static String toTitanReasonString(AdFailureReason adFailureReason) {
        String reason = "unknown";
        switch(adFailureReason) {
            case NO_ACTIVITY:
                reason = "no_activity";
                break;
            case TIMEOUT:
                reason = "timeout";
                break;
            case NETWORK_ERROR:
                reason = "network_error";
                break;
            case NO_AD_AVAILABLE:
                reason = "no_fill";
                break;
            case INTERSTITIAL_ALREADY_DISPLAYING:
                reason = "ad_already_displaying";
                break;
            case SYSTEM_UNINITIALIZED:
                reason = "system_uninitialized";
                break;
            case UNCAUGHT_EXCEPTION:
                reason = "uncaught_exception";
                break;
        }
        return reason;
    }

    /**
     * Input and output are the same Titan AdType enum, so each listed constant maps to itself.
     */
    private static com.cydero.analytics.model.AdType toTitanAdType(com.cydero.analytics.model.AdType adType) {
        com.cydero.analytics.model.AdType titanAdType = null;
        switch (adType) {
            case INTERSTITIAL:
                titanAdType = com.cydero.analytics.model.AdType.INTERSTITIAL;
                break;
            case INCENTIVIZED:
                titanAdType = com.cydero.analytics.model.AdType.INCENTIVIZED;
                break;
            case BANNER:
                titanAdType = com.cydero.analytics.model.AdType.BANNER;
                break;
            case OFFERWALL:
                titanAdType = com.cydero.analytics.model.AdType.OFFERWALL;
                break;
            case APP_LAUNCH:
                titanAdType = com.cydero.analytics.model.AdType.APP_LAUNCH;
                break;
            case CONTEXTUAL:
                titanAdType = com.cydero.analytics.model.AdType.CONTEXTUAL;
                break;
            case NONE:
                titanAdType = com.cydero.analytics.model.AdType.NONE;
                break;
        }
        return titanAdType;
    }

    /**
     * Logs at the SYSTEM layer with no network, ad type or event, carrying the message as a single
     * "Error" extra.
     */
    private static void logError(String errorMessage) {
        AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, com.cydero.analytics.model.AdType.NONE, EventType.NONE, new Pair<String, Object>("Error", errorMessage));
    }
}
