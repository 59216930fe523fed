/*
 * A Gson-mapped reply carrying one page of leaderboard entries and the total number of entries on
 * that leaderboard.
 */
package com.renvifen.core.leaderboards.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public class LeaderboardGetResponse {

    @Expose
    List<LeaderboardEntry> leaderboard;

    @Expose
    int totalEntries;

    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public int getTotalEntries() { return totalEntries; }
}
