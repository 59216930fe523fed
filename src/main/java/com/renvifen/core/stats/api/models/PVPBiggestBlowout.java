/*
 * Serializable record of one game's two final scores and when it was created, read through getters
 * over public fields.
 */
package com.renvifen.core.stats.api.models;

import java.io.Serializable;
import java.util.Date;

public class PVPBiggestBlowout implements Serializable {
    public int score;
    public int opponentScore;
    public Date creationDate;

    public int getScore() {
        return score;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
