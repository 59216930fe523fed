/*
 * Serializable holder with read-only getters for an ante cost prize, a list of win reward prizes
 * and a list of game completion incentive prizes; no method in it sets them.
 */
package com.renvifen.core.rankedplay.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class AnteAndRewards implements Serializable {
    private Prize anteCost;
    private List<Prize> winRewards;
    private List<Prize> completeGameIncentive;

    public Prize getAnteCost() {
        return anteCost;
    }

    public List<Prize> getWinRewards() {
        return winRewards;
    }

    public List<Prize> getCompleteGameIncentive() {
        return completeGameIncentive;
    }
}
