package com.renvifen.core.leaderboards;

import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public interface LeaderboardListener {
    /**
     * Delivers one page of entries along with rank, total and page number.
     */
    public void onSuccess(List<LeaderboardEntry> rankings, long rank, long total, int page);
    public void onFailure();
}
