/*
 * Extends the tower, status and tier bundle with a challenge and a forEogo flag, so all five
 * travel as one serializable argument; the challenge is final, but the flag is public and can be
 * changed.
 */
package com.renvifen.core.dicemaster.util;

import com.renvifen.core.dicemaster.api.models.MasterChallenge;
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;

import java.io.Serializable;

public class ChallengeTuple extends TierTuple implements Serializable {
    public final MasterChallenge challenge;
    public boolean forEogo = false;

    public ChallengeTuple(TowerDto tower, TowerStatus status, Tier tier, MasterChallenge challenge, boolean forEogo) {
        super(tower, status, tier);
        this.challenge = challenge;
        this.forEogo = forEogo;
    }
}
