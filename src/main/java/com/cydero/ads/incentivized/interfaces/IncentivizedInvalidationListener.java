package com.cydero.ads.incentivized.interfaces;

/**
 * Told when a provider drops the video it had loaded.
 */
public interface IncentivizedInvalidationListener {
    void onIncentivizedInvalidated(IncentivizedAdProvider provider);
}
