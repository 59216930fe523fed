/*
 * Holds the list of active tournament seasons read from the response and returns it unchanged
 * through the getter.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;

import java.util.List;

public class TournamentSeasonsGetResponse {
    private List<TournamentSeasonDto> activeSeasons;
    
    public List<TournamentSeasonDto> getActiveSeasons() {
        return activeSeasons;
    }
}
