/*
 * Holds the active season list. The getter returns a new empty list when the field is null, so
 * callers can iterate directly.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.dicemaster.api.models.DmsSeasonDto;

import java.util.ArrayList;
import java.util.List;

public class DmsSeasonsGetResponse {

    private List<DmsSeasonDto> activeSeasons;

    public List<DmsSeasonDto> getActiveSeasons() {
        return activeSeasons != null ? activeSeasons : new ArrayList<DmsSeasonDto>();
    }
}
