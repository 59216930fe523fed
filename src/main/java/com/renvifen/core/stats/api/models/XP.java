package com.renvifen.core.stats.api.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A player's experience points, cached in storage by user id with the time they were fetched.
 */
public class XP implements Serializable {
    private int xpCount;
    private Date lastFetched;

    public XP(int xpCount) {
        this.xpCount = xpCount;
    }

    public int getXpCount() {
        return xpCount;
    }

    public Date getLastFetched() {
        return lastFetched;
    }

    public void setLastFetched(Date lastFetched) {
        this.lastFetched = lastFetched;
    }
}
