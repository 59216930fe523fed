/*
 * Serializable record of one game's score, the opponent's score and its creation date, with
 * private fields exposed only through getters.
 */
package com.renvifen.core.stats.api.models;

import java.io.Serializable;
import java.util.Date;

public class PVPClosestGame implements Serializable {
    private int score;
    private int opponentScore;
    private Date creationDate;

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
