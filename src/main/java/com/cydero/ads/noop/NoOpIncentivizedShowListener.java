/*
 * Show listener that ignores every callback. onNoIncentivizedReady returns false, so no ready ad
 * is reported as not handled.
 */
package com.cydero.ads.noop;

import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpIncentivizedShowListener implements IncentivizedShowListener {

    @Override
    public void onIncentivizedShown() {

    }

    @Override
    public void onIncentivizedFinished() {

    }

    @Override
    public boolean onNoIncentivizedReady() {
        return false;
    }

    @Override
    public void onIncentivizedLoaded() {

    }

    @Override
    public void onReward(boolean success) {

    }

    @Override
    public void onFailure(AdFailureReason reason) {

    }
}
