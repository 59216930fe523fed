/*
 * Holds one page of community event leaderboard entries plus the total entry count.
 */
package com.renvifen.core.community.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public class CommunityEventLeaderboardGetResponse {
    public static final String TAG = CommunityEventLeaderboardGetResponse.class.getCanonicalName();

    @Expose
    List<LeaderboardEntry> leaderboard;

    /**
     * Left at 0 when absent.
     */
    @Expose
    int totalEntries;

    /**
     * Returned as stored, so it may be null.
     */
    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public int getTotalEntries() {
        return totalEntries;
    }
}
