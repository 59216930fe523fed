/*
 * Season player model that adds an entry total read from the payload.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.jarcore.login.datasource.models.SeasonPlayerDto;

public class TournamentSeasonPlayerDto extends SeasonPlayerDto {

    /**
     * Stays 0 when the payload omits it.
     */
    @Expose
    private int totalEntries;

    public TournamentSeasonPlayerDto() {
        super();
    }

    public int getTotalEntries() {
        return totalEntries;
    }

}
