/*
 * One master to face within a tier, with a minimum and maximum score and a list of prizes.
 * getRewards returns the stored list as is, so it can be null.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class MasterChallenge implements Serializable {
    private Master master;
    List<Prize> rewards;
    private int minScore;
    private int maxScore;

    public Master getMaster() {
        return master;
    }

    public int getMinScore() {
        return minScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public List<Prize> getRewards() {
        return rewards;
    }
}
