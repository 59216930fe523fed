/*
 * A Gson-mapped reply that carries only a list of leaderboard entries, with no total count.
 */
package com.renvifen.core.leaderboards.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public class SeasonLeaderboardsGetResponse {

    @Expose
    private List<LeaderboardEntry> leaderboard;

    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }
}
