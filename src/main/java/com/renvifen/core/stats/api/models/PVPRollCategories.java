/*
 * Pairs a game total with per-category counts; PVPStatsManager divides each category count by this
 * total to get percentages.
 */
package com.renvifen.core.stats.api.models;

import java.io.Serializable;

public class PVPRollCategories implements Serializable {
    private int totalPlayed;
    private PVPStatistics statistics;

    public int getTotalPlayed() {
        return totalPlayed;
    }

    public PVPStatistics getStatistics() {
        return statistics;
    }
}
