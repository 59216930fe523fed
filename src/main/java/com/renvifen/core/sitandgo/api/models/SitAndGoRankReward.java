/*
 * Holds one rank-based reward entry (a leaderboard rank method, a threshold and the rewards
 * granted), read only through getters.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SitAndGoRankReward implements Serializable {
    @Expose
    private Enums.LeaderboardRankMethod rankMethod;

    @Expose
    private int rankThreshold;

    @Expose
    private List<SitAndGoReward> rewards;

    public List<SitAndGoReward> getRewards() {
        // A null list gives a new empty list each call, so adding to it never changes this object.
        return rewards != null ? rewards : new ArrayList<SitAndGoReward>();
    }

    public int getRankThreshold() {
        return rankThreshold;
    }

    public Enums.LeaderboardRankMethod getRankMethod() {
        return rankMethod;
    }
}
