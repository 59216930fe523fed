/*
 * Serializable community stats: total matches played and the number of masters, the count shown on
 * the prize screen.
 */
package com.renvifen.core.rankedplay.models;

import java.io.Serializable;

public class Community implements Serializable {
    private int totalMatchesPlayed;
    private int numMasters;

    public int getTotalMatchesPlayed() {
        return totalMatchesPlayed;
    }

    public int getNumMasters() {
        return numMasters;
    }
}
