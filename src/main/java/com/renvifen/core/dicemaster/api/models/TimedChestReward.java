/*
 * A set of streak chests valid until a date. TowerController's getStreakChestTier uses only the
 * first set whose validUntil is still in the future.
 */
package com.renvifen.core.dicemaster.api.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TimedChestReward implements Serializable {
    private Date validUntil;
    private List<StreakChestReward> streakRewards;

    public Date getValidUntil() {
        return validUntil;
    }
    public List<StreakChestReward> getStreakRewards() {
        return streakRewards;
    }
}
