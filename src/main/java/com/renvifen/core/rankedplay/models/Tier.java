/*
 * Season reads tiers in list order and uses hasReached to find the highest tier a rank qualifies
 * for.
 */
package com.renvifen.core.rankedplay.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

/**
 * A tier's ante cost, win rewards, game completion incentive, entry threshold and levels.
 */
public class Tier implements Serializable {
    private String name;
    private Prize anteCost;
    private List<Prize> winRewards;
    private ThresholdReward tierThresholdReward;
    private List<Level> levels;
    private List<Prize> completeGameIncentive;

    public String getName() {
        return name;
    }

    public Prize getAnteCost() {
        return anteCost;
    }

    public List<Prize> getWinRewards() {
        return winRewards;
    }

    public ThresholdReward getTierThresholdReward() {
        return tierThresholdReward;
    }

    public List<Level> getLevels() {
        return levels;
    }

    /**
     * The incentive for completing a game in this tier.
     */
    public List<Prize> getCompleteGameIncentive() {
        return completeGameIncentive;
    }

    public boolean hasReached(Rank derivedRank) {
        // Same test as Level, run against the tier's own threshold. For example, 20 wins with
        // streak 2 fails a threshold of 20 wins and streak 3.
        Threshold threshold = tierThresholdReward.getThreshold();

        return (derivedRank.getWins() >= threshold.getWins()) &&
                (derivedRank.getMasterWinStreak() >= threshold.getWinStreak());
    }

}
