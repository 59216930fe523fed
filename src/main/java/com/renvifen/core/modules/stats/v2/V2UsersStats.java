/*
 * Carries one user's v2 stats record, read through plain getters. toStats converts it into a v3
 * Stats object, so v2 data can reach code that reads Stats. Only toStats does more than return a
 * field.
 */
package com.renvifen.core.modules.stats.v2;

import com.renvifen.core.modules.stats.v3.Stats;

import java.util.Date;

public class V2UsersStats {
    private long userId;
    private String name;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;
    private int highestScore;
    private int lowestScore;
    private int numberOfGamesPlayed;
    private int averageScore;
    private int rank;
    private Date lastUpdated;
    private int wins;
    private int losses;
    private int ties;
    /**
     * toStats does not carry this flag over, so a Stats built from this record cannot mark a
     * missing user.
     */
    private boolean notFound;
    private int resigns;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public String getPictureUrlLarge() {
        return pictureUrlLarge;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public int getLowestScore() {
        return lowestScore;
    }

    public int getNumberOfGamesPlayed() {
        return numberOfGamesPlayed;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public int getRank() {
        return rank;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public int getTies() {
        return ties;
    }

    public int getResigns() {
        return resigns;
    }

    public boolean isNotFound() {
        return notFound;
    }

    /**
     * Copies eleven fields into a new Stats and drops userId, the small and large picture URLs,
     * rank and notFound. The Stats-only fields (totalScore, lowScore, highScore and the round
     * counters) stay 0. Because highScore stays 0, Stats.getHighestScore returns the copied
     * highestScore whenever it is non-negative; for example, 180 stays 180.
     */
    public Stats toStats() {
        Stats v3Stats = new Stats();
        v3Stats.setWins(wins);
        v3Stats.setLosses(losses);
        v3Stats.setResigns(resigns);
        v3Stats.setTies(ties);
        v3Stats.setGamesPlayed(numberOfGamesPlayed);
        // The same Date instance is stored, so mutating it through either object changes both.
        v3Stats.setLastUpdated(lastUpdated);
        v3Stats.setHighestScore(highestScore);
        v3Stats.setLowestScore(lowestScore);
        v3Stats.setAverageScore(averageScore);
        v3Stats.setName(name);
        v3Stats.setPictureUrlMedium(pictureUrlMedium);
        return v3Stats;
    }
}
