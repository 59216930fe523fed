/*
 * Plain holder for four score thresholds. TournamentDto.getStandings fills it once, from the
 * player's high score and the rank scores of the first three standing tiers, and then keeps the
 * same instance.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StandingsDto implements Serializable {

    public int getPlayerHighScore() {
        return playerHighScore;
    }

    public int getGrandPrizeScore() {
        return grandPrizeScore;
    }

    public int getPlaceScore() {
        return placeScore;
    }

    public int getHonorableMentionScore() {
        return honorableMentionScore;
    }

    public void setPlayerHighScore(int playerHighScore) {
        this.playerHighScore = playerHighScore;
    }

    public void setGrandPrizeScore(int grandPrizeScore) {
        this.grandPrizeScore = grandPrizeScore;
    }

    public void setPlaceScore(int placeScore) {
        this.placeScore = placeScore;
    }

    public void setHonorableMentionScore(int honorableMentionScore) {
        this.honorableMentionScore = honorableMentionScore;
    }

    /**
     * Exposed for Gson; all four default to 0 until set.
     */
    @Expose
    private int playerHighScore, grandPrizeScore, placeScore, honorableMentionScore;
}
