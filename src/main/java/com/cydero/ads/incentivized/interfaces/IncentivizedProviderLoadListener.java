/*
 * Callbacks telling the caller whether an incentivized provider's load became ready or failed,
 * with its reason.
 */
package com.cydero.ads.incentivized.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedProviderLoadListener {
    void onIncentivizedReady();

    void onFailure(AdFailureReason reason);
}
