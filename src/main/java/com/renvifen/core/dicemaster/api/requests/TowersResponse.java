/*
 * Holds the tower list; the getter substitutes a new empty list when the field is null.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.dicemaster.api.models.TowerInfoDto;

import java.util.ArrayList;
import java.util.List;

public class TowersResponse {
    private List<TowerInfoDto> towers;

    public List<TowerInfoDto> getTowers() {
        return towers != null ? towers : new ArrayList<TowerInfoDto>();
    }
}
