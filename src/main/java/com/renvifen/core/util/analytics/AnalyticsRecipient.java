package com.renvifen.core.util.analytics;

/**
 * Enumerates all of the possible recipients (backends/analytics services)
 * of an event.
 */
public enum AnalyticsRecipient {
    /**
     * Used as keys in AnalyticsEvent's recipient map.
     */
    FLURRY,
    GOOGLE_ANALYTICS,
    MIXPANEL,
    HASOFFERS,
    CRITTERCISM,
    MOPUB,
    RENVIFEN,
    CHARTBOOST,
    NANIGANS;
}
