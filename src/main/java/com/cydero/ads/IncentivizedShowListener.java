package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedShowListener {
    void onIncentivizedShown();

    void onIncentivizedFinished();

    /**
     * Called when a show is asked for while no video is ready. Returning true waits for one: a
     * load is started and onIncentivizedLoaded (or onFailure) follows. Returning false fails the
     * show at once.
     */
    boolean onNoIncentivizedReady();

    void onIncentivizedLoaded();

    void onReward(boolean success);

    void onFailure(AdFailureReason reason);
}
