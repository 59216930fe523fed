/*
 * Replaces the incentivized manager when rewarded video is switched off. Load and show report
 * SYSTEM_UNINITIALIZED to their listener at once, and availability is always false, so a caller
 * that checks availability first sees nothing to show.
 */
package com.cydero.ads.incentivized.impls;

import android.app.Activity;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when incentivized ads are off in the config: nothing is ever available.
 */
public class IncentivizedAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements IncentivizedAdManager {
    @Override
    public void loadIncentivizedAd(Activity activity, IncentivizedLoadListener loadListener) {
        loadListener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public void showIncentivizedAd(Activity activity, IncentivizedShowListener showListener) {
        // The listener's onNoIncentivizedReady is never asked here, so no waiting show and no
        // background load can start.
        showListener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public boolean isIncentivizedAvailable() {
        return false;
    }
}
