/*
 * Holds a decoded leaderboard reply: the player's standings thresholds, the ranked entry list, an
 * invite list of entries and server messages. With no setters or constructor, fields are filled
 * only by deserialization. Any field missing from the reply stays null.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public class LeaderboardsGetResponse {
    @Expose
    private StandingsDto standings;

    @Expose
    private List<LeaderboardEntry> leaderboard;

    @Expose
    private List<LeaderboardEntry> inviteList;

    @Expose
    private List<String> messages;

    public StandingsDto getStandings() {
        return standings;
    }

    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public List<LeaderboardEntry> getInviteList() {
        return inviteList;
    }

    public List<String> getMessages() {
        return messages;
    }
}
