package com.renvifen.core.leaderboards;

import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public interface LeaderboardListener {
    /**
     * Delivers one page of entries along with the ranks it starts and ends at and the total number of entries.
     */
    public void onSuccess(List<LeaderboardEntry> rankings, long start, long end, int totalEntries);
    public void onFailure();
}
