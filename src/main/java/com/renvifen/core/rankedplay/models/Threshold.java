/*
 * Wins and master win streak that a rank must both meet to reach a level or tier.
 */
package com.renvifen.core.rankedplay.models;

import java.io.Serializable;

public class Threshold implements Serializable {
    private int wins;
    private int winStreak;

    public int getWins() {
        return wins;
    }

    public int getWinStreak() {
        return winStreak;
    }
}
