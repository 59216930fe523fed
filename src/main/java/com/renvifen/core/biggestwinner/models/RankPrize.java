/*
 * Pairs a rank threshold, read by rankMethod as either a fixed rank or a percentage, with the
 * prizes awarded at that threshold, and formats the threshold for display.
 */
package com.renvifen.core.biggestwinner.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class RankPrize implements Serializable {

    @Expose
    private int rankThreshold;

    @Expose
    private List<Prize> prizes;

    private RankMethod rankMethod;

    public RankMethod getRankMethod() {
        return rankMethod;
    }

    public int getRankThreshold() {
        return rankThreshold;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * Returns a formatted rank threshold with 'k' suffix for thousands and % for percentage threshold
     */
    public String getRankThresholdFormatted() {
        // Values of 1000 or more use integer division by 1000, so 2500 shows as 2k; the PERCENTAGE
        // method appends %, so 50 shows as 50%.
        String rankThreshold = "";
        if(getRankThreshold() < 1000) {
            rankThreshold += getRankThreshold();
        }
        else {
            rankThreshold += (getRankThreshold() / 1000) + "k";
        }

        if(getRankMethod() == RankMethod.PERCENTAGE) {
            rankThreshold += "%";
        }

        return rankThreshold;
    }
}
