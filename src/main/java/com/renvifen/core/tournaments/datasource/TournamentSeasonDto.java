/*
 * Tournament form of a season record that holds tournament-specific season and player parts. It
 * returns them through covariant overrides of the base getters, so callers get the narrower types
 * without casting.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.jarcore.login.datasource.models.SeasonDto;

import java.util.Date;

public class TournamentSeasonDto extends SeasonDto {
    @Expose
    private TournamentSeasonInfoDto season;
    @Expose
    private TournamentSeasonPlayerDto player;
    private Date lastUpdated;

    public TournamentSeasonDto() {
        super();
    }

    @Override
    public TournamentSeasonInfoDto getSeason() {
        return season;
    }

    @Override
    public TournamentSeasonPlayerDto getPlayer() {
        return player;
    }

    public void setLastUpdated(Date date) {
        lastUpdated = date;
    }
}
