/*
 * Adds a reward result to the completion callback for rewarded videos.
 */
package com.renvifen.core.ads;

public interface IncentivizedAdShowListener extends AdShowListener {
    void onReward(boolean rewarded);
}
