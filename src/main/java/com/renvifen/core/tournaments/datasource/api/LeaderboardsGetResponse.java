/*
 * Response body of a leaderboard fetch: the entries of the page, a separate entry list named for
 * invites, and the total number of entries. Each getter returns the deserialized field as is, so
 * it is null or 0 when the field is absent.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public class LeaderboardsGetResponse {
    @Expose
    private List<LeaderboardEntry> leaderboard;
    @Expose
    private List<LeaderboardEntry> inviteList;
    @Expose
    private int totalEntries;

    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public List<LeaderboardEntry> getInviteList() {
        return inviteList;
    }

    public int getTotalEntries() { return totalEntries; }
}
