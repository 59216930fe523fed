package com.renvifen.core.dicemaster.util;

import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;

/**
 * This class is useful for storing tower and status data as a single param
 */
public class TowerTuple {
    /**
     * The references are final, but the DTO and status objects are stored as passed and remain
     * mutable.
     */
    public final TowerDto towerDto;
    public final TowerStatus status;

    public TowerTuple(TowerDto towerDto, TowerStatus status) {
        this.towerDto = towerDto;
        this.status = status;
    }
}
