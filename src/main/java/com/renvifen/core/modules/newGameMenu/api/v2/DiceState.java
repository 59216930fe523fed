package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.game.api.v2.DieRoll;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the current game state including current turn, score board. Each user has his own state to 
 * support mystery games dice games.
 * 
 */
public class DiceState implements Serializable
{
    /**
     * Must stay the same for states already serialized inside stored players to load.
     */
    private static final long serialVersionUID = 3546634534622776147L;

    /**
     * The state version as 8 big-endian bytes, used as a timestamp.
     */
    @Expose
    private byte[] timestamp;

    /**
     * The number of turns played
     */
    @Expose
    private int turnCount;

    /**
     * The current gameboard containing all states of the game
     */
    @Expose
    private int[] gameBoard;
    
    /**
     * The current turn that is represented as 5 integers of values between 1 and 6
     */
    @Expose
    private int[] currentTurn; 
    
    /**
     * A flag to tell players whether the dice on this player's are locked or unlocked.
     */
    @Expose
    private boolean[] rollDice = new boolean[] {true, true, true, true, true};
    
    /**
     * Whether this turn is over
     */
    @Expose
    private boolean turnOver;
    
    /**
     * Describes move played
     */
    @Expose
    private String lastPlayed;
    /**
     * Describes what move needs to be played or whether move has been made in this state
     */
    @Expose
    private int move;
    
    /**
     * Whether the game is over
     */
    @Expose
    private boolean gameOver;
    
    /**
     * Whether the player needs to make a move
     */
    @Expose
    private boolean needsToPlay;

    @Expose
    private boolean isUsedBonusRoll;

    /**
     * One list per recorded roll. It is null after clearDieRollSet, so getRolls may return null.
     */
    @Expose
    private List<List<DieRoll>> rolls;
    
    /** Version of the state */
    private long stateVersion;
    
    /**
     * Gets the roll sets recorded during this turn, one list of die rolls per roll.
     * @return list of roll sets
     */
    public List<List<DieRoll>> getRolls()
    {
        return rolls;
    }
	    /**
     * Gets total number of turns played
     * 
     * @return turn count
     */
    public int getTurnCount()
    {
        return turnCount;
    }


    /**
     * Sets total number of turns played
     * 
     * @param turnCount
     */
    public void setTurnCount(int turnCount)
    {
        this.turnCount = turnCount;
    }
	    
    /**
     * @return flags telling which dice are rolled
     */
    public boolean[] getRollDice()
    {
        // Returns the internal array, so writes to it change this state.
        return rollDice;
    }

	    
	    public void setRollDice(boolean[] rollDice)
    {
        this.rollDice = rollDice;
    }

	    
	    public boolean isTurnOver()
    {
        return turnOver;
    }

	    
	    public void setTurnOver(boolean turnOver)
    {
        this.turnOver = turnOver;
    }

	    
	    public String getLastPlayed()
    {
        return lastPlayed;
    }

	    
	    public void setLastPlayed(String lastPlayed)
    {
        this.lastPlayed = lastPlayed;
    }

	    
	    public int[] getCurrentTurn()
    {
        return currentTurn;
    }

	    
	    public void setCurrentTurn(int[] currentTurn)
    {
        this.currentTurn = currentTurn;
    }

	    
	    public int getMove()
    {
        return move;
    }

	    
	    public void setMove(int move)
    {
        this.move = move;
    }

	    public boolean isGameOver()
    {
        return gameOver;
    }

	    public void setGameOver(boolean gameOver)
    {
        this.gameOver = gameOver;
    }

	    
	    public boolean isNeedsToPlay()
    {
        return needsToPlay;
    }

	    
	    public void setNeedsToPlay(boolean needsToPlay)
    {
        this.needsToPlay = needsToPlay;
    }

	    
	    public int[] getGameBoard()
    {
        return gameBoard;
    }

	    
	    public void setGameBoard(int[] gameBoard)
    {
        this.gameBoard = gameBoard;
    }

    /**
     * The cell index comes from the ScoreTypes id. A new board has all 13 cells at -1, meaning
     * empty. moveCount replaces any value already in the cell.
     */
    public void addScore(DiceGame.ScoreTypes scoreType, int moveCount, String lastPlayed)
    {
        // create an empty board on first use
        if (gameBoard == null) gameBoard = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        
        gameBoard[scoreType.getId()] = moveCount;
        this.lastPlayed = lastPlayed;
    }
    
    public int getScore(DiceGame.ScoreTypes scoreType) 
    {
        // Reading a missing board creates it as a side effect.
        if (gameBoard == null) gameBoard = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        return gameBoard[scoreType.getId()];
    }

	    /**
     * Stores the state version and its big-endian bytes as the timestamp
     */
    public void updateTimestamp(long stateVersion)
    {
        // Example: version 258 gives the bytes 00 00 00 00 00 00 01 02.
        byte[] result = new byte[8];
        setStateVersion(stateVersion);
        for(int i=0;i<8;i++){
            // The unsigned shift takes each byte in turn, and writing at 7-i puts the most
            // significant byte first.
            result[7-i] = (byte)(stateVersion >>> (i*8));
        }
        this.timestamp = result;
    }

	    /**
	     * @return the state version
	     */
	    public long getStateVersion() 
    {
	        return stateVersion;
	    }
    
	    /**
	     * @param stateVersion the state version to set
	     */
	    public void setStateVersion(long stateVersion) 
    {
	        this.stateVersion = stateVersion;
	    }
	    
	    public void addDieRollSet(List<DieRoll> rollSet) 
    {
	        // The list is created lazily on the first roll set.
	        if (rolls == null) this.rolls = new ArrayList<List<DieRoll>>();
	        rolls.add(rollSet);
	    }
	    
	    public void clearDieRollSet()
    {
	        // Clearing sets the list to null, not to an empty list.
	        rolls = null;
	    }
	    
	    
	    /** 
     * Reading the serializable item 
     *  
     * @param aInputStream 
     */
	    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException
    {
        // always perform the default de-serialisation first
        aInputStream.defaultReadObject();
    }

	    
	    /** 
     * Writing the serializable item 
     *  
     * @param aOutputStream 
     */
	    private void writeObject(ObjectOutputStream aOutputStream) throws IOException
    {
        // Perform the default serialisation for all non-transient, non-static fields
        aOutputStream.defaultWriteObject();
    }

}
