/*
 * Load result from an interstitial provider. Implementers supply the two abstract methods, and
 * calls to onFailure land in onInterstitialLoadFailure unless it is overridden.
 */
package com.cydero.ads.interstitial.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderLoadListener {
    void onInterstitialReady();

    void onInterstitialLoadFailure(AdFailureReason reason);

    /**
     * Same as onInterstitialLoadFailure.
     */
    default void onFailure(AdFailureReason reason) {
        onInterstitialLoadFailure(reason);
    }
}
