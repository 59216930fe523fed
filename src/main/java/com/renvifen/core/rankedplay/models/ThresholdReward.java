/*
 * Pairs a threshold with the prizes granted on reaching it; Level and Tier both hold one.
 */
package com.renvifen.core.rankedplay.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class ThresholdReward implements Serializable {
    private Threshold threshold;
    private List<Prize> rewards;

    public Threshold getThreshold() {
        return threshold;
    }

    public List<Prize> getRewards() {
        return rewards;
    }
}
