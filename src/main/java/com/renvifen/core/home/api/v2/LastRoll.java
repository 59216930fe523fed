/*
 * Holds one scored roll: a category index, its points, a count and the dice values.
 */
package com.renvifen.core.home.api.v2;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.io.Serializable;

public class LastRoll implements Serializable
{

  private int categoryOrdinal;
  private int points;
  private int deviceCount;
  private int[] dice;

  public LastRoll(int categoryOrdinal, int points, int deviceCount, int[] dice)
  {
    this.categoryOrdinal = categoryOrdinal;
    this.points = points;
    this.deviceCount = deviceCount;
    this.dice = dice;
  }

  public DiceGame.ScoreTypes getScoreType()
  {
    // Indexes ScoreTypes.values() by ordinal, so an ordinal outside the enum's range throws
    // ArrayIndexOutOfBoundsException.
    return DiceGame.ScoreTypes.values()[categoryOrdinal];
  }

  public int getPoints()
  {
    return points;
  }

  public int[] getDice()
  {
    return dice;
  }

}
