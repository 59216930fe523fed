/*
 * Player result in one tournament: rank, score and prizes won.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Class for serializing tournament player data
 */
public class TournamentPlayerDto implements Serializable {

    public Integer getRank() {
        return rank;
    }

    public Integer getScore() {
        return score;
    }

    public List<TournamentCommodity> getPrizesWon() {
        return prizesWon;
    }

    /**
     * Boxed Integer, so an absent rank or score stays null, and unboxing it into an int would
     * throw.
     */
    @Expose
    private Integer rank;
    @Expose
    private Integer score;
    @Expose
    private List<TournamentCommodity> prizesWon;
}
