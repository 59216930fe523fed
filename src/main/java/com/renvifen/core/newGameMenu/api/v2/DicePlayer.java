/*
 * Holds one player's profile and in-game data as a serializable snapshot. createFromUser copies
 * the profile fields from a User and leaves score, dice, state and the other game fields at their
 * defaults for the setters to fill. getDicePlayerFromUserId finds a player by id, first in
 * application storage and then among the opponent entries of the games that GameManager lists for
 * that id. The DiceState held here carries its own stateVersion, separate from the one on this
 * player.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.renvifen.core.Application;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.vanity.api.models.EquippedVanityItems;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Java serialization needs every non-null field object here to be serializable too, including
 * DiceState, User.Presence, EquippedVanityItems, LastRoll, Rank and DoOverStatus, or writing the
 * player fails with NotSerializableException.
 */
public class DicePlayer implements Serializable {
    private long userId;
    private String name;
    private String displayName;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;

    private User.Presence presence;
    private int level;
    private int score;
    private long stateVersion;

    /**
     * setRolledDice stores the array by reference and getRolledDice returns that same array, so
     * callers share it. Null is allowed, and toString prints it as null.
     */
    private int[] rolledDice;

    private DiceState state;

    private int turnCount;

    private DoOverStatus doOverStatus;

    /**
     * Starts at zero, and createFromUser leaves it there.
     */
    private int gameBonusRollCount = 0;

    private int projectedScore;

    private EquippedVanityItems equippedVanityItems;

    private LastRoll lastRoll;

    private Rank rankedPlayRank;

    private String emojiImagePath;

    /**
     * user must be non-null, or the first getter call throws NullPointerException. Score,
     * stateVersion, rolledDice, state, lastRoll, rank and the other game fields keep their
     * defaults of zero or null.
     */
    public static DicePlayer createFromUser(User user) {
        DicePlayer player = new DicePlayer();
        player.userId = user.getUserId();
        player.level = user.getLevel();
        player.pictureUrlLarge = user.getPictureUrlLarge();
        player.pictureUrlMedium = user.getPictureUrlMedium();
        player.pictureUrlSmall = user.getPictureUrlSmall();
        player.name = user.getName();
        player.displayName = user.getDisplayName();
        player.equippedVanityItems = user.getEquippedVanityItems();
        player.presence = user.getPresence();
        return player;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplayName() {
        // Falls back to the account name when no display name is set: with displayName null and
        // name "abc" it returns "abc".
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public DiceState getState() {
        return state;
    }

    public void setState(DiceState state) {
        this.state = state;
    }


    public long getStateVersion() {
        return stateVersion;
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public User.Presence getPresence() {
        return presence;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }

    public String getPictureUrlLarge() {
        return pictureUrlLarge;
    }

    public int getGameBonusRollCount() {
        return gameBonusRollCount;
    }

    public void setGameBonusRollCount(int gameBonusRollCount) {
        this.gameBonusRollCount = gameBonusRollCount;
    }

    public int[] getRolledDice() {
        return rolledDice;
    }

    public void setRolledDice(int[] rolledDice) {
        this.rolledDice = rolledDice;
    }

    public LastRoll getLastRoll() {
        return lastRoll;
    }

    public EquippedVanityItems getEquippedVanityItems() {
        return equippedVanityItems;
    }

    /**
     * Looks the player up in storage first, then among the games against that opponent.
     * Returns null if neither has it.
     */
    public static DicePlayer getDicePlayerFromUserId(long userId) {
        //Check memory first
        DicePlayer player = Application.getStorage().get(userId, DicePlayer.class);
        // A stored copy wins, even when a game holds its own opponent object for the same id.
        if (player != null)
            return player;
        //Don't have him in memory, check to see if we have him listed for any of our games
        for (DiceGame diceGame : GameManager.getGamesForOpponent(userId))
            if (diceGame.getOpponentUserId() == userId) {
                // Only the first game whose opponent id matches is used. Games listed for the id
                // whose opponent is someone else are skipped.
                return diceGame.getOpponentPlayer();
            }
        // Reaching here means storage returned null and no game matched.
        return player;
    }

    public int getTurnCount() {
        return turnCount;
    }


    public int getProjectedScore() {
        return projectedScore;
    }

    @Override
    public String toString() {
        // Only state needs a null guard here, because Arrays.toString already prints a null array
        // as "null".
        return "Player[userId=" + userId + ", score=" + score + ", rolledDice=" + Arrays.toString(rolledDice) + ", DiceState=" + (state != null ? state.toString() : "null") + "]";
    }

    public void setLastRoll(LastRoll lastRoll) {
        this.lastRoll = lastRoll;
    }

    public DoOverStatus getDoOverStatus() {
        return doOverStatus;
    }

    public Rank getRankedPlayRank() {
        return this.rankedPlayRank;
    }

    public String getEmojiImagePath() {
        return this.emojiImagePath;
    }
}
