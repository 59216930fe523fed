/*
 * Holds one page of leaderboard entries and the board's total entry count read from JSON. The
 * getters return null or 0 when a field is absent.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public class AchievementLeaderboardGetResponse {
    public static String TAG = AchievementLeaderboardGetResponse.class.getCanonicalName();

    @Expose
    List<LeaderboardEntry> leaderboard;

    @Expose
    int totalEntries;

    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public int getTotalEntries() {
        return totalEntries;
    }


}
