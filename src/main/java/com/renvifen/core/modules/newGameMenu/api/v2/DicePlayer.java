package com.renvifen.core.modules.newGameMenu.api.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stored inside diceGames rows through Java serialization, with every non-transient field written,
 * including state and rolledDice.
 */
public class DicePlayer implements Serializable
{
    /**
     * Rows already stored can only be read back while this value stays the same.
     */
    private static final long serialVersionUID = 3546657885622776147L;

    /** The user's Id */
    private long userId;
    
    /** The user's unique name */
    private String name;
    
    /** The user's name to display to other users */
    private String displayName;
    
    /** Boolean if user has a mystery game against this user */
    private boolean hasHiddenGame;
    
    /** The state of this player */
    private DiceState state;
    
    /** Version of the state */
    private long stateVersion;
    
    /** The total score of this dice game in progress. */
    private int score;

    /** The url to user's small icon */
    private String pictureUrlSmall;
    
    /** The url to user's medium icon */
    private String pictureUrlMedium;
    
    /** The url to user's large icon */
    private String pictureUrlLarge;

    /** The amount of bonus rolls rewarded to player */
    private int gameBonusRollCount = 0;

    /** Predetermined dice values used for rolls */
    private int[] rolledDice;

    /** Gets user id */
    public long getUserId() { return userId; }
    /** Sets user id */
    public void setUserId(long user) { this.userId = user; }
    /** Gets unique name */
    public String getName() { return name; }
    /** Sets unique name */
    public void setName(String name) { this.name = name; }
    /** Gets the display name, falling back to the unique name */
    public String getDisplayName() { return displayName != null ? displayName : name; }
    /** Sets the display name */
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    /** True if we have a mystery game versus this player */
    public boolean isHasHiddenGame() { return hasHiddenGame; }
    /** Hides or shows game with this player */
    public void setHasHiddenGame(boolean hasHiddenGame) { this.hasHiddenGame = hasHiddenGame; }
    /** Gets the state associated with this game */
    public DiceState getState() { return state; }
    /** Sets the state associated with this game */
    public void setState(DiceState state) { this.state = state; }
    /** Gets state version */
    public long getStateVersion() { return stateVersion; }
    /** Sets state version */
    public void setStateVersion(long stateVersion) { this.stateVersion = stateVersion; }
    /** Gets current score */
    public int getScore() { return score; }
    /** Sets current score */
    public void setScore(int score) { this.score = score; }
    /** Gets picture url small */
    public String getPictureUrlSmall() { return pictureUrlSmall; }
    /** Sets picture url small */
    public void setPictureUrlSmall(String pictureUrlSmall) { this.pictureUrlSmall = pictureUrlSmall; }
    /** Gets picture url medium */
    public String getPictureUrlMedium() { return pictureUrlMedium; }
    /** Sets picture url medium */
    public void setPictureUrlMedium(String pictureUrlMedium) { this.pictureUrlMedium = pictureUrlMedium; }
    /** Gets picture url large */
    public String getPictureUrlLarge() { return pictureUrlLarge; }
    /** Sets picture url large */
    public void setPictureUrlLarge(String pictureUrlLarge) { this.pictureUrlLarge = pictureUrlLarge; }

    /**
     * Amount of bonus rolls rewarded to player
     * 
     * @return bonus rolls rewarded
     */
    public int getGameBonusRollCount()
    {
        // DiceGame.roll reports a bonus roll as free when this is zero or less. roll never changes
        // this count.
        return gameBonusRollCount;
    }

    /**
     * Sets available bonus rolls
     * 
     * @param gameBonusRollCount
     */
    public void setGameBonusRollCount(int gameBonusRollCount)
    {
        // Sets the count that DiceGame.roll checks to tell free bonus rolls from paid ones.
        this.gameBonusRollCount = gameBonusRollCount;
    }
    
    /** Gets the predetermined dice values */
    public int[] getRolledDice()
    {
        // Read in order by DiceGame at its own rolledDiceIndex. When this is null or used up,
        // rolls fall back to random values.
        return rolledDice;
    }
    
    /** Sets the predetermined dice values */
    public void setRolledDice(int[] rolledDice)
    {
        // Replacing the values does not reset DiceGame's index into them.
        this.rolledDice = rolledDice;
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
