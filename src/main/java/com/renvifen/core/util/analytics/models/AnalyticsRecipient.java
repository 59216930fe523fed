/*
 * Lists the analytics destinations that event names and property keys can be labelled for.
 */
package com.renvifen.core.util.analytics.models;

public enum AnalyticsRecipient {
    HASOFFERS,
    MOPUB,
    RENVIFEN,
    NANIGANS,
    FACEBOOK,
    ADJUST,
    GOOGLE,
    TITAN,
    LEANPLUM
}
