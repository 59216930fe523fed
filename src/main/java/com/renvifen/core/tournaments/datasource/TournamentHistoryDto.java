/*
 * Pairs a past tournament's metadata with the player's result in it, for history listings.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TournamentHistoryDto implements Serializable {
    @Expose
    private TournamentMetadataModel tournamentMetadata;
    @Expose
    private TournamentPlayerDto tournamentPlayer;

    public TournamentMetadataModel getTournament() {
        return tournamentMetadata;
    }

    public TournamentPlayerDto getPlayer() {
        return tournamentPlayer;
    }
}
