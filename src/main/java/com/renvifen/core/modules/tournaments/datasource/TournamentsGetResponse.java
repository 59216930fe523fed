/*
 * Holds the tournament list from a tournaments reply and returns it through getItems.
 */
package com.renvifen.core.modules.tournaments.datasource;

import java.util.List;

public class TournamentsGetResponse {

    private List<TournamentDto> tournaments;

    public List<TournamentDto> getItems() {
        return tournaments;
    }
}
