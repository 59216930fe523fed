package com.renvifen.core.stats.api;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class V4XPGetResponse {
    @Expose
    Map<Long, Integer> xpByUser;

    /**
     * Returns -1 for unknown XP, so a real 0 stays distinct.
     */
    public int getXpByUserId(final long id) {
        // With no map at all, every user reads as -1.
        if (xpByUser == null) {
            return -1;
        }
        // Users missing from the response have no known XP
        Integer xp = xpByUser.get(id);
        return xp != null ? xp : -1;
    }

}
