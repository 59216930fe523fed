/*
 * Carries the score thresholds of one tournament standing: the player's own high score and the
 * scores for the grand prize, place and honorable mention tiers. It is the type of the standings
 * field in both leaderboard and tournament replies. Its setters let callers adjust the values
 * locally. All four fields are primitive ints, so any value missing from a reply reads as 0.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

public class StandingsDto {
    @Expose
    private int playerHighScore;

    @Expose
    private int grandPrizeScore;

    @Expose
    private int placeScore;

    @Expose
    private int honorableMentionScore;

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
}
