package com.cydero.ads.interstitial.interfaces;

/**
 * Told when a provider drops the interstitial it had loaded.
 */
public interface InterstitialInvalidationListener {
    void onInterstitialInvalidated(InterstitialAdProvider provider);
}
