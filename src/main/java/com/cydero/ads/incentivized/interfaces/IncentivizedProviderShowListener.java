package com.cydero.ads.incentivized.interfaces;

import android.content.Context;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedProviderShowListener {
    void onIncentivizedAdShown();

    void onIncentivizedAdFinished();

    void onReward(boolean rewarded);

    /**
     * The user asked from within the ad to remove ads.
     */
    void onRemoveAds(Context context);

    void onFailure(AdFailureReason reason);
}
