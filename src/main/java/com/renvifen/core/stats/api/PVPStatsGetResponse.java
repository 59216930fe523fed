/*
 * Serializable holder for head-to-head statistics between a user and an opponent, read through
 * getters. Only lastFetched has a setter. The other fields have no setter in this class, so
 * something outside it must fill them.
 */
package com.renvifen.core.stats.api;

import com.renvifen.core.stats.api.models.PVPBiggestBlowout;
import com.renvifen.core.stats.api.models.PVPCloseGames;
import com.renvifen.core.stats.api.models.PVPClosestGame;
import com.renvifen.core.stats.api.models.PVPRollCategories;

import java.io.Serializable;
import java.util.Date;

public class PVPStatsGetResponse implements Serializable {
  /**
   * Stamped with the creation time in the constructor and replaceable through setLastFetched.
   */
  private Date lastFetched;
  private Date rivalsSince;
  /**
   * The opponent-prefixed scores mirror the user's own high, low and total scores.
   */
  private int wins, losses, forfeits, totalPlayed, highScore, lowScore, totalScore, winLossStreak,
  opponentHighScore, opponentLowScore, opponentTotalScore, highCombinedScore;
  private PVPRollCategories rollCategories, opponentRollCategories;
  private PVPCloseGames closeGames;
  private PVPClosestGame closestGame;
  private PVPBiggestBlowout biggestBlowout;

  /**
   * lastFetched starts as the moment this object is built, not the time a server produced the
   * data.
   */
  public PVPStatsGetResponse() {
    lastFetched = new Date();
  }

  public Date getRivalsSince() {
    return rivalsSince;
  }

  public int getWins() { return wins; }

  public int getLosses() { return losses; }

  public int getForfeits() { return forfeits; }

  public int getTotalPlayed() { return totalPlayed; }

  public int getHighScore() { return highScore; }

  public int getLowScore() { return lowScore; }

  public int getTotalScore() { return totalScore; }

  public int getWinLossStreak() { return winLossStreak; }

  public int getOpponentHighScore() { return opponentHighScore; }

  public int getOpponentLowScore() { return opponentLowScore; }

  public int getOpponentTotalScore() { return opponentTotalScore; }

  public int getHighCombinedScore() { return highCombinedScore; }

  public PVPRollCategories getRollCategories() { return rollCategories; }

  public PVPRollCategories getOpponentRollCategories() { return opponentRollCategories; }

  public PVPCloseGames getCloseGames() { return closeGames; }

  public PVPClosestGame getClosestGame() { return closestGame; }

  public PVPBiggestBlowout getBiggestBlowout() { return biggestBlowout; }

  public Date getLastFetched() {
    return lastFetched;
  }

  /**
   * Lets a caller replace the construction-time stamp, for example with a time kept alongside
   * stored stats.
   */
  public void setLastFetched(Date lastFetched) {
    this.lastFetched = lastFetched;
  }
}
