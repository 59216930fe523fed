/*
 * Extends a tower position with the player's current tower state: timestamps, streak, game id, the
 * highest defeated position, and pay-ahead and resurrection costs. Most getters return their field
 * directly, while the resurrection accessors and getPayAheadCostKey work out their results from
 * whether a field is null.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.inventory.api.CommodityKey;

import java.util.Date;

public class TowerStatus extends TowerPositionDto {
    private int payAheadCost;
    /**
     * java.util.Date written out in full is the same type as the imported Date used by the other
     * time fields.
     */
    private java.util.Date currentTime;
    private MasterChallengeStatus masterChallengeStatus;
    private Date entryStartTime;
    private Date entryEndTime;
    private Date gameEndTime;
    private boolean neverPlayed;
    private String gameId;
    private int streakCount;
    private TowerPositionDto highestDefeatedChallenge;
    private CommodityKey payAheadCostKey;

    @SuppressWarnings("unused")
    private ResurrectionOption resurrectionOption;

    public MasterChallengeStatus getMasterChallengeStatus() { return masterChallengeStatus; }

    public Date getEntryStartTime() { return entryStartTime; }

    public Date getEntryEndTime() { return entryEndTime; }

    public Date getGameEndTime() { return gameEndTime; }

    public boolean hasNeverPlayed() { return neverPlayed; }

    public String getCurrentGameId() { return gameId; }

    public int getStreakCount() { return streakCount; }

    public TowerPositionDto getHighestDefeatedTowerPosition() { return highestDefeatedChallenge; }

    /**
     * The mere presence of resurrectionOption decides all three resurrection accessors; none of
     * them checks the cost value itself.
     */
    public boolean resurrectionAvailable() { return resurrectionOption != null; }

    public int resurrectionCost() {
        // With no option the cost is the sentinel -1, so a caller must check resurrectionAvailable
        // or test for -1 before showing or charging a cost.
        return resurrectionOption != null ? resurrectionOption.getCost() : -1;
    }

    public CommodityKey resurrectionCostKey() {
        return resurrectionOption != null ? resurrectionOption.getCostKey() : null;
    }

    public int getPayAheadCost() { return payAheadCost; }

    public CommodityKey getPayAheadCostKey() {
        // A missing key falls back to CommodityKey.BonusRolls, so this getter never returns null
        // even when payAheadCostKey was never set.
        return (payAheadCostKey == null)
                ? CommodityKey.BonusRolls
                : payAheadCostKey;
    }

    public java.util.Date getCurrentTime() {
        return currentTime;
    }
}
