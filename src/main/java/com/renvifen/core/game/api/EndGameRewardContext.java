/*
 * Holds the end-game reward figures that arrive with a game response. There are getters but no
 * setters or constructor, so every value stays at its default (zero or null) unless
 * deserialization fills it.
 */
package com.renvifen.core.game.api;

import java.io.Serializable;

public class EndGameRewardContext implements Serializable {
    private int threshold;
    private int winningBonus;
    private int multiplier;
    private int rewardAmount;
    private int endGameReward;
    /**
     * Stays null when the response carries no scratcher data, so check it before reading the
     * adjustments.
     */
    private Scratchers scratchers;

    public int getThreshold(){
        return threshold;
    }

    public int getWinningBonus(){
        return winningBonus;
    }

    public int getMultiplier(){
        return multiplier;
    }

    public int getRewardAmount(){
        return rewardAmount;
    }

    public int getEndGameReward() {
        return endGameReward;
    }

    public Scratchers getScratchers(){
        return scratchers;
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to its enclosing
     * EndGameRewardContext, and Java serialization writes that outer object too.
     */
    public class Scratchers implements Serializable{
        private ScracherAdjustments[] adjustments;

        public ScracherAdjustments[] getAdjustments(){
            return adjustments;
        }
    }

    public class ScracherAdjustments implements Serializable{
        private int quantity;

        public int getQuantity() {
            return quantity;
        }
    }
}
