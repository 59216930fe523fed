/*
 * Serializable pair of counts: how many games were close, and how many were played in total.
 */
package com.renvifen.core.stats.api.models;

import java.io.Serializable;

public class PVPCloseGames implements Serializable {
    private int count;
    private int totalPlayed;

    public int getCount() {
        return count;
    }

    public int getTotalPlayed() {
        return totalPlayed;
    }
}
