/*
 * A player's rank, running average score and free-ante flag. adjustWithNewScore folds one score
 * into the average using integer division, e.g. an average of 10 over 3 games plus a score of 13
 * gives 43 / 4 = 10.
 */
package com.renvifen.core.rankedplay.models;

import java.io.Serializable;

public class Player implements Serializable {
    private Rank rank;
    private int averageScore;
    private int numGamesForTotalPoints;
    private boolean hasFreeAnte;

    public Rank getRank() {
        return rank;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public boolean hasFreeAnte() {
        return hasFreeAnte;
    }

    void setFreeAnte(boolean freeAnte) {
        hasFreeAnte = freeAnte;
    }

    public void adjustWithNewScore(int score) {
        averageScore = (averageScore * numGamesForTotalPoints + score) / (numGamesForTotalPoints + 1);
        numGamesForTotalPoints++;
    }
}
