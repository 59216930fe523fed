/*
 * Mutable pair of total wins and master win streak. Level and Tier each compare both values
 * against a threshold to decide whether this rank reaches them.
 */
package com.renvifen.core.rankedplay.models;

import java.io.Serializable;

public class Rank implements Serializable {
    private int wins;
    private int masterWinStreak;

    public int getWins() {
        return wins;
    }

    public int getMasterWinStreak() {
        return masterWinStreak;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setMasterWinStreak(int masterWinStreak) {
        this.masterWinStreak = masterWinStreak;
    }

}
