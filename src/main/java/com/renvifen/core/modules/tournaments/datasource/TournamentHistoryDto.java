/*
 * Pairs one past tournament with the player's own results in it, plus a flag for whether its
 * leaderboard can be shown. Instances arrive as the elements of a history reply's list. The class
 * is a plain holder with getters and setters and keeps no checks or derived values.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

public class TournamentHistoryDto {
    @Expose
    private TournamentDto tournament;
    @Expose
    private TournamentPlayerDto player;
    @Expose
    private boolean leaderboardAvailable;

    public TournamentDto getTournament() {
        return tournament;
    }

    public void setTournament(TournamentDto tournament) {
        this.tournament = tournament;
    }

    public TournamentPlayerDto getPlayer() {
        return player;
    }

    public void setPlayer(TournamentPlayerDto player) {
        this.player = player;
    }
    public boolean isLeaderboardAvailable() {
        return leaderboardAvailable;
    }
    public void setLeaderboardAvailable(boolean leaderboardAvailable) {
        this.leaderboardAvailable = leaderboardAvailable;
    }
}
