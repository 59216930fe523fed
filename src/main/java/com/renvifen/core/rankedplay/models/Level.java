/*
 * A level's threshold and rewards. A rank reaches the level only when its wins and its master win
 * streak both meet the threshold, e.g. 12 wins with streak 0 reaches a threshold of 10 wins and
 * streak 0.
 */
package com.renvifen.core.rankedplay.models;

import java.io.Serializable;

public class Level implements Serializable {
    private ThresholdReward thresholdRewards;

    public ThresholdReward getThresholdRewards() {
        return thresholdRewards;
    }

    public boolean hasReached(Rank playerRank) {
        Threshold threshold = thresholdRewards.getThreshold();

        return (playerRank.getWins() >= threshold.getWins()) &&
                (playerRank.getMasterWinStreak() >= threshold.getWinStreak());
    }
}
