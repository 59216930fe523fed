/*
 * Load listener whose callbacks do nothing, for callers that do not need load results.
 */
package com.cydero.ads.noop;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpIncentivizedLoadListener implements IncentivizedLoadListener {

    @Override
    public void onIncentivizedReady() {

    }

    @Override
    public void onFailure(AdFailureReason reason) {

    }
}
