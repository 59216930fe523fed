/*
 * Holds one player's dice game state as plain public fields with no logic of its own;
 * V2DicePlayerGetResponseDto carries an instance in its state field.
 */
package com.renvifen.jarcore.game.datasource;

public class DiceState {
    public int[] currentTurn;
    public int[] gameBoard;
    public boolean gameOver;
    public boolean isUsedBonusRoll;
    public byte[] timestamp;
    public boolean turnOver;
    public boolean[] rollDice;
    public int move;
    public int turnCount;
    public boolean needsToPlay;
    public String lastPlayed;
}
