/*
 * Read-only season description: name, subtitle, key, date range, tracked commodity key and rank
 * rewards. The fields carry @Expose so Gson can fill and write them, there are no setters, and
 * hasExpired checks the end date against the clock.
 */
package com.renvifen.jarcore.login.datasource.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.sitandgo.api.models.RankReward;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SeasonInfoDto implements Serializable{

    @Expose
    private String name;

    @Expose
    private String subtitle;

    @Expose
    private String seasonKey;

    @Expose
    private Date startDate;

    @Expose
    private Date endDate;

    @Expose
    private String trackedCommodityKey;

    @Expose
    private List<RankReward> rankRewards;


    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSeasonKey() {
        return seasonKey;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTrackedCommodityKey() {
        return trackedCommodityKey;
    }

    public List<RankReward> getRankRewards() {
        return rankRewards;
    }

    /**
     * A null endDate counts as not expired. before is strict, so an endDate equal to now is still
     * live, and the result can flip between calls.
     */
    public boolean hasExpired() {
        return endDate != null && (endDate.before(new Date()));
    }
}
