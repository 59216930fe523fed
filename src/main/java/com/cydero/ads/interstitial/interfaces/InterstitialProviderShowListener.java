/*
 * Show progress from an interstitial provider. Implementers supply the four abstract callbacks,
 * and onFailure reaches onInterstitialShowFailure unless it is overridden.
 */
package com.cydero.ads.interstitial.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderShowListener {
    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialDismissed();

    void onInterstitialShowFailure(AdFailureReason reason);

    /**
     * Same as onInterstitialShowFailure.
     */
    default void onFailure(AdFailureReason reason) {
        onInterstitialShowFailure(reason);
    }
}
