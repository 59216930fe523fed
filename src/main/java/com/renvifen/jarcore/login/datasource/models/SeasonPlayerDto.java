/*
 * Player's season standing (rank, average score and total rewards), held in @Expose fields and
 * read through getters only.
 */
package com.renvifen.jarcore.login.datasource.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeasonPlayerDto implements Serializable{

    @Expose
    private int rank;

    @Expose
    private double averageScore;

    @Expose
    private int totalRewards;

    public int getTotalRewards() {
        return totalRewards;
    }

    /**
     * The cast truncates toward zero, so 7.9 returns 7.
     */
    public int getAverageScore() {
        return (int)averageScore;
    }

    public int getRank() {
        return rank;
    }
}
