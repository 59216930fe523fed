/*
 * Tournament subtype of the season info model that adds no fields.
 */
package com.renvifen.core.tournaments.datasource;

import com.renvifen.jarcore.login.datasource.models.SeasonInfoDto;

public class TournamentSeasonInfoDto extends SeasonInfoDto {
    public TournamentSeasonInfoDto() {
        super();
    }
}
