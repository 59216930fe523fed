/*
 * Told whether a rewarded video load succeeded or failed.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedLoadListener {
    void onIncentivizedReady();

    void onFailure(AdFailureReason reason);
}
