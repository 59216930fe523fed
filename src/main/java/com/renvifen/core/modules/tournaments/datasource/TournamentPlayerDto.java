/*
 * Holds one player's results in one tournament, as found in a history entry. Rank, final rank,
 * prize and the score statistics are Integer, so a missing value stays null and can be told apart
 * from zero. The user id, entry counts and totals are primitives that default to 0. The class is a
 * plain holder with getters and setters and computes nothing itself.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

public class TournamentPlayerDto {
    @Expose
    private long userId;
    @Expose
    private String tournamentId;
    /**
     * Null when the reply carries no rank. Callers unboxing this or the other Integer fields to
     * int must check for null first, or a NullPointerException follows.
     */
    @Expose
    private Integer rank;
    @Expose
    private Integer finalRank;
    @Expose
    private Integer prizeWon;
    @Expose
    private Integer minScore;
    @Expose
    private Integer maxScore;
    @Expose
    private Integer averageScore;
    /**
     * Number of entries made. completedEntries is a separate count, and nothing here keeps it at
     * or below entries.
     */
    @Expose
    private int entries;
    @Expose
    private int completedEntries;
    /**
     * Both totals are package-private floats, so code in this package can write them directly as
     * well as through the setters. A float holds only about seven significant digits, so large
     * totals are rounded.
     */
    @Expose
    float totalPricePaid;
    @Expose
    float totalPrimaryCommodityUsed;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getFinalRank() {
        return finalRank;
    }

    public void setFinalRank(Integer finalRank) {
        this.finalRank = finalRank;
    }

    public Integer getPrizeWon() {
        return prizeWon;
    }

    public void setPrizeWon(Integer prizeWon) {
        this.prizeWon = prizeWon;
    }

    public Integer getMinScore() {
        return minScore;
    }

    public void setMinScore(Integer minScore) {
        this.minScore = minScore;
    }

    public Integer getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(Integer maxScore) {
        this.maxScore = maxScore;
    }

    public Integer getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(Integer averageScore) {
        this.averageScore = averageScore;
    }

    public int getEntries() {
        return entries;
    }

    public void setEntries(int entries) {
        this.entries = entries;
    }

    public int getCompletedEntries() {
        return completedEntries;
    }

    public void setCompletedEntries(int completedEntries) {
        this.completedEntries = completedEntries;
    }

    public float getTotalPricePaid() {
        return totalPricePaid;
    }

    public void setTotalPricePaid(float totalPricePaid) {
        this.totalPricePaid = totalPricePaid;
    }

    public float getTotalPrimaryCommodityUsed() {
        return totalPrimaryCommodityUsed;
    }

    public void setTotalPrimaryCommodityUsed(float totalPrimaryCommodityUsed) {
        this.totalPrimaryCommodityUsed = totalPrimaryCommodityUsed;
    }
}
