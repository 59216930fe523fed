/*
 * Bundles a season with the player's standing and the community stats. It derives the player's
 * ante cost and win rewards from the tier that the player's rank has reached.
 */
package com.renvifen.core.rankedplay.models;

import com.renvifen.core.Application;
import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class SeasonWrapper implements Serializable {
    private Season season;
    private Player player;
    private Community community;

    public Season getSeason() {
        return season;
    }

    public Player getPlayer() {
        return player;
    }

    public Community getCommunity() {
        return community;
    }

    public Prize getAnteCost() {
        Prize costPrize;
        // A free ante gives null instead of the tier's cost; getAnteCostIgnoreFree skips this
        // check.
        if(player.hasFreeAnte()) {
            costPrize = null;
        } else {
            costPrize = season.getTier(player.getRank()).getAnteCost();
        }
        return costPrize;
    }

    public Prize getAnteCostIgnoreFree() {
        return season.getTier(player.getRank()).getAnteCost();
    }

    public List<Prize> getCurrentWinReward() {
        return season.getTier(player.getRank()).getWinRewards();
    }

    public boolean hasExpired() {
        return season.hasExpired();
    }

    public void removeFreeAnte() {
        // Clears the flag, then stores the whole wrapper under the season key so the change
        // persists.
        player.setFreeAnte(false);
        Application.getStorage().put(season.getSeasonKey(), this);
    }
}
