/*
 * Holds one RollCategory count for each of seven scoring categories, which PVPStatsManager turns
 * into percentages.
 */
package com.renvifen.core.stats.api.models;

import java.io.Serializable;

public class PVPStatistics implements Serializable {
    /**
     * PVPStatsManager reads all seven of these whenever the matching roll-category total is
     * non-zero, so each must be present in that case.
     */
    private RollCategory threeOfAKind;
    private RollCategory fourOfAKind;
    private RollCategory fullHouse;
    private RollCategory smallStraight;
    private RollCategory largeStraight;
    private RollCategory yahtzee;
    private RollCategory upperBonus;

    public RollCategory getThreeOfAKind() {
        return threeOfAKind;
    }

    public RollCategory getFourOfAKind() {
        return fourOfAKind;
    }

    public RollCategory getFullHouse() {
        return fullHouse;
    }

    public RollCategory getSmallStraight() {
        return smallStraight;
    }

    public RollCategory getLargeStraight() {
        return largeStraight;
    }

    public RollCategory getYahtzee() {
        return yahtzee;
    }

    public RollCategory getUpperBonus() {
        return upperBonus;
    }
}
