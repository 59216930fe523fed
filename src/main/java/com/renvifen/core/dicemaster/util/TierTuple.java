/*
 * Adds a final tier to the tower and status bundle, so the three can be passed as a single
 * argument.
 */
package com.renvifen.core.dicemaster.util;

import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;

public class TierTuple extends TowerTuple {
    public final Tier tier;

    public TierTuple(TowerDto towerDto, TowerStatus towerStatus, Tier tier) {
        super(towerDto, towerStatus);
        this.tier = tier;
    }
}
