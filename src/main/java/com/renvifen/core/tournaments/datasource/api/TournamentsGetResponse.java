/*
 * Holds the active tournament list from the response. getItems returns that field unchanged, so it
 * is null if the field is absent.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.tournaments.datasource.TournamentDto;

import java.util.List;

public class TournamentsGetResponse {
    public TournamentsGetResponse() {}

    private List<TournamentDto> activeTournaments;

    public List<TournamentDto> getItems() {
        return activeTournaments;
    }
}
