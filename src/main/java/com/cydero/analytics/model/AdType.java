package com.cydero.analytics.model;

import java.util.Locale;

public enum AdType {
    NONE,               // uninitialized value or a non ad-type action
    BANNER,             // shows on bottom or top of the screen
    INTERSTITIAL,       // covers the whole screen
    INCENTIVIZED,       // videos promising a reward
    OFFERWALL,          // list of offers to download apps or complete tasks in exchange for rewards
    CONTEXTUAL,         // arbitrary monetization actions taken
    APP_LAUNCH,         // monetizing by launching full page ad within app
    ;

    /**
     * Lowercase with Locale.US, so APP_LAUNCH prints as app_launch under any device locale.
     */
    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.US);
    }
}
