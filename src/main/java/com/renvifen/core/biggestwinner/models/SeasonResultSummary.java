/*
 * Records the outcome of a finished season: the tier reached and any rank prize won.
 */
package com.renvifen.core.biggestwinner.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SeasonResultSummary implements Serializable {

    @Expose
    String seasonId;

    @Expose
    Date endDate;

    @Expose
    Tier tierAchieved;

    @Expose
    RankPrize rankPrize;

    public String getSeasonId() {
        return seasonId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Tier getTierAchieved() {
        return tierAchieved;
    }

    public RankPrize getRankPrize() {
        return rankPrize;
    }

    /**
     * Merges rank prizes with tier prizes via Prize.combine; with no rank prize the tier's own
     * list is returned, and with neither an empty list.
     */
    public List<Prize> getTotalPrizes() {
        List<Prize> prizes = tierAchieved != null ? tierAchieved.getPrizes() : new ArrayList<Prize>();
        return rankPrize != null ? Prize.combine(rankPrize.getPrizes(), prizes) : prizes;
    }
}
