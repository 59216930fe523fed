/*
 * Season payload that narrows SeasonDto's season and player to their dice-master subtypes, held in
 * @Expose fields. getIdentification returns the season key and needs a non-null season.
 */
package com.renvifen.core.dicemaster.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.jarcore.login.datasource.models.SeasonDto;

public class DmsSeasonDto extends SeasonDto {

    @Expose private DmsSeasonInfoDto season;
    @Expose private DmsSeasonPlayerDto player;

    @Override
    public DmsSeasonInfoDto getSeason() {
        return season;
    }

    @Override
    public DmsSeasonPlayerDto getPlayer() {
        return player;
    }

    public String getIdentification() {
        return this.season.getSeasonKey();
    }
}
