/*
 * Per-player statistics: win and game counts, score extremes and average, recent scores as
 * comma-separated text, category percentages, placement counts, and the time they were last
 * fetched. StatsManager stamps lastFetched after each successful fetch and uses it for its
 * five-minute freshness check. PVPStatsManager builds new instances through the setters from
 * head-to-head totals.
 */
package com.renvifen.core.stats.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Stats implements Serializable {
    private int wins;
    private int totalGames;
    private int numberOfGamesPlayed;
    private int highestScore;
    private int lowestScore;
    private int averageScore;
    private int totalScore;
    /**
     * Raw comma-separated score text, parsed again on each call to getLastTenGames.
     */
    private String lastTenGames;
    private int multiFiveOfAKindGames;
    /**
     * When PVPStatsManager fills the percentage fields, each holds times played scaled by 100,
     * e.g. 37.5 for 3 of 8; without category data they stay 0.
     */
    private float upperBonusesPct;
    private float threeOfAKindsPct;
    private float fourOfAKindsPct;
    private float fullHousesPct;
    private float smallStraightsPct;
    private float largeStraightsPct;
    private float yahtzeesPct;
    private int winFastPlayGold;
    private int winFastPlaySilver;
    private int winFastPlayBronze;

    /**
     * Defaults to construction time, so a new Stats counts as just fetched until StatsManager
     * overwrites it after a successful fetch.
     */
    private Date lastFetched = new Date();

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getTotalGames() {
        return totalGames;
    }

    /**
     * Writes numberOfGamesPlayed; getTotalGames reads the separate totalGames field, which no
     * setter here writes.
     */
    public void setGamesPlayed(int gamesPlayed) {
        this.numberOfGamesPlayed = gamesPlayed;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(int highestScore) {
        this.highestScore = highestScore;
    }

    public int getLowestScore() {
        return lowestScore;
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

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * Builds a new list on every call by splitting on commas and parsing each piece. A piece that
     * is not a plain integer is skipped after its stack trace is printed, so "12,x,30" yields [12,
     * 30]. Integer.parseInt does not trim, so " 30" written after a comma and space is skipped
     * too. Null text yields an empty list.
     */
    public List<Integer> getLastTenGames() {
        List<Integer> ret = new ArrayList<Integer>();
        if (lastTenGames != null) {
            List<String> lastTenGamesStrings = Arrays.asList(lastTenGames.split(","));
            for (String s : lastTenGamesStrings) {
                try {
                    int intScore = Integer.parseInt(s);
                    ret.add(intScore);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return ret;
    }

    public int getMultiFiveOfAKindGames() {
        return multiFiveOfAKindGames;
    }

    public float getUpperBonusesPct() {
        return upperBonusesPct;
    }

    public void setUpperBonusesPct(float upperBonusesPct) {
        this.upperBonusesPct = upperBonusesPct;
    }

    public float getThreeOfAKindsPct() {
        return threeOfAKindsPct;
    }

    public void setThreeOfAKindsPct(float threeOfAKindsPct) {
        this.threeOfAKindsPct = threeOfAKindsPct;
    }

    public float getFourOfAKindsPct() {
        return fourOfAKindsPct;
    }

    public void setFourOfAKindsPct(float fourOfAKindsPct) {
        this.fourOfAKindsPct = fourOfAKindsPct;
    }

    public float getFullHousesPct() {
        return fullHousesPct;
    }

    public void setFullHousesPct(float fullHousesPct) {
        this.fullHousesPct = fullHousesPct;
    }

    public float getSmallStraightsPct() {
        return smallStraightsPct;
    }

    public void setSmallStraightsPct(float smallStraightsPct) {
        this.smallStraightsPct = smallStraightsPct;
    }

    public float getLargeStraightsPct() {
        return largeStraightsPct;
    }

    public void setLargeStraightsPct(float largeStraightsPct) {
        this.largeStraightsPct = largeStraightsPct;
    }

    public float getYahtzeesPct() {
        return yahtzeesPct;
    }

    public void setYahtzeesPct(float yahtzeesPct) {
        this.yahtzeesPct = yahtzeesPct;
    }

    public int getWinFastPlayGold() {
        return winFastPlayGold;
    }

    public int getWinFastPlaySilver() {
        return winFastPlaySilver;
    }

    public int getWinFastPlayBronze() {
        return winFastPlayBronze;
    }

    public Date getLastFetched() {
        return lastFetched;
    }

    public void setLastFetched(Date lastFetched) {
        this.lastFetched = lastFetched;
    }
}
