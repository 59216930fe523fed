/*
 * Chest granted at a streak threshold: its tier rank, the streak count it needs, and its prizes.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class StreakChestReward implements Serializable {
    private List<Prize> rewards;
    private Enums.StreakChestTier chestRank;
    private int streakCount;

    public int getStreakCount() { return streakCount; }

    public List<Prize> getRewards() {
        return rewards;
    }

    public Enums.StreakChestTier getChestRank() {
        return chestRank;
    }

    /**
     * Linear search that returns the first prize whose commodity key equals the given key, or null
     * when none matches; rewards must not be null.
     */
    public Prize getRewardFromCommodityKey(CommodityKey commodityKey) {
        for(Prize prize : rewards) {
            if (prize.getCommodityKey().equals(commodityKey)) {
                return prize;
            }
        }

        return null;
    }
}
