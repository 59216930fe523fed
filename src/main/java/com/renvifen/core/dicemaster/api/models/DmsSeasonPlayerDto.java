/*
 * Season player data that adds one exposed field: the count of masters the player has defeated.
 */
package com.renvifen.core.dicemaster.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.jarcore.login.datasource.models.SeasonPlayerDto;

public class DmsSeasonPlayerDto extends SeasonPlayerDto {
    @Expose private int totalMastersDefeated;

    public int getTotalMastersDefeated() {
        return totalMastersDefeated;
    }
}
