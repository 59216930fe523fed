/*
 * Holds one user's game stats in the v3 shape. It is filled by Gson through the response map or by
 * V2UsersStats.toStats, and callers read it through getters. Every field is marked @Expose, so a
 * Gson instance set to honor that annotation reads and writes it. getHighestScore merges two
 * parallel fields, highestScore and highScore, so a value present under either name is reported.
 * The round counters sit beside the per-game totals with their own plain accessors.
 */
package com.renvifen.core.modules.stats.v3;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class Stats {
    @Expose private String name;
    @Expose private String pictureUrlMedium;
    @Expose private int wins;
    @Expose private int losses;
    @Expose private int resigns;
    @Expose private int ties;
    @Expose private int gamesPlayed;
    @Expose private int totalScore;
    @Expose private int lowestScore;
    @Expose private int lowScore;
    @Expose private int highestScore;
    /**
     * Parallel to highestScore. It has no setter here, and getHighestScore reads both fields
     * together.
     */
    @Expose private int highScore;
    @Expose private int averageScore;
    /**
     * setLastUpdated stores the caller's Date reference as is.
     */
    @Expose private Date lastUpdated;
    @Expose private int roundTotalScore;
    @Expose private int roundAverageScore;
    @Expose private int roundLowScore;
    @Expose private int roundHighScore;
    @Expose private int roundsPlayed;

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public int getResigns() {
        return resigns;
    }

    public void setResigns(int resigns) {
        this.resigns = resigns;
    }

    public int getTies() {
        return ties;
    }

    public void setTies(int ties) {
        this.ties = ties;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Returns the larger of the two fields, so whichever one the data filled wins. highestScore 0
     * with highScore 240 gives 240, and highestScore 240 with highScore 0 gives 240 as well.
     */
    public int getHighestScore() {
        return Math.max(highestScore, highScore);
    }

    public void setHighestScore(int highestScore) {
        this.highestScore = highestScore;
    }

    public int getLowestScore() {
        return Math.max(lowestScore, lowScore);
    }

    public void setLowestScore(int lowestScore) {
        this.lowestScore = lowestScore;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    /**
     * Each round getter returns its field as stored, which is 0 until a setter or deserialization
     * fills it.
     */
    public int getRoundTotalScore() {
        return roundTotalScore;
    }

    public void setRoundTotalScore(int roundTotalScore) {
        this.roundTotalScore = roundTotalScore;
    }

    public int getRoundAverageScore() {
        return roundAverageScore;
    }

    public void setRoundAverageScore(int roundAverageScore) {
        this.roundAverageScore = roundAverageScore;
    }

    public int getRoundLowScore() {
        return roundLowScore;
    }

    public void setRoundLowScore(int roundLowScore) {
        this.roundLowScore = roundLowScore;
    }

    public int getRoundHighScore() {
        return roundHighScore;
    }

    public void setRoundHighScore(int roundHighScore) {
        this.roundHighScore = roundHighScore;
    }

    public int getRoundsPlayed() {
        return roundsPlayed;
    }

    public void setRoundsPlayed(int roundsPlayed) {
        this.roundsPlayed = roundsPlayed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
