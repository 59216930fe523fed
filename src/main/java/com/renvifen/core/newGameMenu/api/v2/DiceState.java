/*
 * Tracks one player's turn and board in a dice game: which dice to reroll, the roll sets of the
 * turn, the score board and a version timestamp. The board and currentTurn arrays are created
 * lazily on first access, and the move count is derived from the list of roll sets. Fields marked
 * @Expose are the ones Gson writes when it is set to require that annotation, so stateVersion and
 * lastRowPlayed are then left out.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.dice.game.DieRoll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiceState implements Serializable {
    @Expose
    private boolean[] rollDice = new boolean[]{true, true, true, true, true};
    @Expose
    private boolean turnOver;
    @Expose
    private int[] currentTurn;
    @Expose
    private int move;
    @Expose
    private boolean needsToPlay;
    @Expose
    private int[] gameBoard;
    @Expose
    private int turnCount;
    @Expose
    private boolean gameOver;
    @Expose
    private byte[] timestamp;
    private long stateVersion;
    @Expose
    private List<List<DieRoll>> rolls = new ArrayList<List<DieRoll>>();

    private DiceGame.ScoreTypes lastRowPlayed;

    public DiceState() {
    }

    public List<List<DieRoll>> getRolls() {
        // A null list yields a new empty list that is not stored, so anything added to the
        // returned list is lost. Use addDieRollSet to record rolls.
        return (rolls == null ? new ArrayList<List<DieRoll>>() : rolls);
    }

    public void setRolls(List<List<DieRoll>> rolls) {
        this.rolls = rolls;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }

    public boolean[] getRollDice() {
        return rollDice;
    }

    public void setRollDice(boolean[] rollDice) {
        this.rollDice = rollDice;
    }

    public boolean isTurnOver() {
        return turnOver;
    }

    public void setTurnOver(boolean turnOver) {
        this.turnOver = turnOver;
    }

    public int[] getCurrentTurn() {
        if (currentTurn == null)
            currentTurn = new int[5];
        return currentTurn;
    }

    public void setCurrentTurn(int[] currentTurn) {
        this.currentTurn = currentTurn;
    }

    public int getMove() {
        // Derived from the number of roll sets, not from the move field: after two addDieRollSet
        // calls it returns 2, and after clearDieRollSet it returns 0.
        return getRolls().size();
    }

    public void setMove(int move) {
        this.move = move;
    }

    public boolean isNeedsToPlay() {
        return needsToPlay;
    }

    public void setNeedsToPlay(boolean needsToPlay) {
        this.needsToPlay = needsToPlay;
    }

    public int[] getGameBoard() {
        return gameBoard;
    }

    public void setGameBoard(int[] gameBoard) {
        this.gameBoard = gameBoard;
    }

    public DiceGame.ScoreTypes getLastRowPlayed() {
        return lastRowPlayed;
    }

    public void addScore(DiceGame.ScoreTypes rowName, int value) {
        if (gameBoard == null)
            gameBoard = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        gameBoard[rowName.getId()] = value;
        lastRowPlayed = rowName;
    }

    public int getScore(DiceGame.ScoreTypes rowName) {
        if (gameBoard == null)
            gameBoard = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        return gameBoard[rowName.getId()];
    }

    public void updateTimestamp(long timestamp) {
        byte[] data = new byte[8];
        this.stateVersion = timestamp;
        // Writes the long big-endian, highest byte first: 258 gives the bytes 0,0,0,0,0,0,1,2.
        for (int i = 0; i < 8; i++) {
            data[7 - i] = (byte) (timestamp >>> (8 * i));
        }
        this.timestamp = data;
    }

    public long getStateVersion() {
        return stateVersion;
    }

    /**
     * Changes only stateVersion. The timestamp bytes keep their old value until updateTimestamp
     * runs.
     */
    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public void addDieRollSet(List<DieRoll> dieRolls) {
        if (rolls == null)
            rolls = new ArrayList<List<DieRoll>>();
        rolls.add(dieRolls);
    }

    public void clearDieRollSet() {
        // Sets the list to null rather than emptying it. getRolls and addDieRollSet both handle
        // null.
        rolls = null;
    }

    @Override
    public String toString() {
        return "DiceState[turnCount=" + turnCount + ", currentTurn=" + Arrays.toString(currentTurn) + ", gameOver=" + gameOver + "]";
    }
}
