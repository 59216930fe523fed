/*
 * Holds one reward bracket: a rank method, a rank threshold and the rewards tied to it. No
 * constructor or setter here assigns the fields, so they only come filled when the object is built
 * by other means, such as deserialization.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankReward implements Serializable {

    @Expose
    private Enums.LeaderboardRankMethod rankMethod;

    @Expose
    private int rankThreshold;

    @Expose
    private List<Reward> rewards;

    public List<Reward> getRewards(){
        // A null list yields a new empty list, so callers can loop without a null check, but
        // anything added to that new list is not kept by this object.
        return rewards != null ? rewards : new ArrayList<Reward>();
    }

    public int getRankThreshold() {
        return rankThreshold;
    }

    public Enums.LeaderboardRankMethod getRankMethod(){
        return rankMethod;
    }
}
