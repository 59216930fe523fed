/*
 * Player entry with flags for which games they have, last-played text, picture URLs and a map of
 * current games to whether each is offline. It is built from a username, from server JSON or from
 * a DicePlayerInfo. Identity rests on the numeric id alone: equals and hashCode use only id, while
 * sorting goes by name ignoring case.
 */
package com.renvifen.dice.api;

import com.renvifen.dice.DicePlayerInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RematchCandidate implements Comparable<RematchCandidate> {
    long id;
    String name;
    String displayName;
    boolean hasDice;
    boolean hasBackgammon;
    boolean hasCheckers;
    String lastPlayed;
    String pictureUrlSmall;
    String pictureUrlMedium;
    /**
     * Each constructor replaces this with a new empty map, so every candidate starts with no
     * current games.
     */
    private Map<String, Boolean> currentGames = new HashMap<String, Boolean>();

    public RematchCandidate(String username, boolean hasDice, boolean hasCheckers, boolean hasBackgammon, String lastMove) {
        this.name = username;
        this.hasDice = hasDice;
        this.hasBackgammon = hasBackgammon;
        this.hasCheckers = hasCheckers;
        this.lastPlayed = lastMove;
        this.currentGames = new HashMap<String, Boolean>();
    }

    /**
     * Reads only these keys, with opt getters, so absent keys give "" for strings, false for
     * booleans and 0 for the id. hasCheckers and hasBackgammon are not read and stay false.
     */
    public RematchCandidate(JSONObject jsonObject) {
        this.displayName = jsonObject.optString("DisplayName");
        this.name = jsonObject.optString("Name");
        this.hasDice = jsonObject.optBoolean("HasDice");
        this.lastPlayed = jsonObject.optString("LastPlayed");
        this.pictureUrlMedium = jsonObject.optString("PictureUrlMedium");
        this.pictureUrlSmall = jsonObject.optString("PictureUrlSmall");
        this.id = jsonObject.optLong("Id");
        this.currentGames = new HashMap<String, Boolean>();
    }

    /**
     * Defaults to having dice only, with an empty last-played string.
     */
    public RematchCandidate(String username) {
        this(username, true, false, false, "");
    }

    /**
     * Takes name and id from the player info; lastPlayed is null here, unlike the empty string set
     * by the username-only constructor.
     */
    public RematchCandidate(DicePlayerInfo playerInfo) {
        this(playerInfo.getName(), true, false, false, null);
        id = playerInfo.getUserId();
    }

    /**
     * Equal ids compare as 0 even when the names differ. Otherwise names compare ignoring case, so
     * "bob" against "Carl" is negative, and "Ann" against "ann" with different ids gives 0. Both
     * names must be non-null unless the ids match.
     */
    public int compareTo(RematchCandidate another) {
        if(this.equals(another)) {
            return 0;
        }
        return this.name.compareToIgnoreCase(another.name);
    }

    /**
     * Two candidates are equal exactly when their ids match, and all other fields are ignored.
     * Entries built from usernames alone keep id 0, so any two of them are equal.
     */
    public boolean equals(Object o) {
        boolean equals = false;
        if(this != o) {
            if(o instanceof RematchCandidate) {
                RematchCandidate another = (RematchCandidate)o;
                equals = this.id == another.id;
            } else {
                equals = false;
            }
        } else {
            equals = true;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return (int)(id ^ (id >>> 32));
    }
    //////////////////////////////////////////
    // PROPERTIES
    //////////////////////////////////////////

    public String getUsername() {
        return name;
    }
    public void setUsername(String username) {
        this.name = username;
    }
    public boolean isHasDice() {
        return hasDice;
    }
    public void setHasDice(boolean hasDice) {
        this.hasDice = hasDice;
    }
    public boolean isHasCheckers() {
        return hasCheckers;
    }
    public void setHasCheckers(boolean hasCheckers) {
        this.hasCheckers = hasCheckers;
    }
    public boolean isHasBackgammon() {
        return hasBackgammon;
    }
    public void setHasBackgammon(boolean hasBackgammon) {
        this.hasBackgammon = hasBackgammon;
    }
    public String getLastMove() {
        return lastPlayed;
    }
    public void setLastMove(String lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the live map, so changes a caller makes show up in this candidate.
     */
    public Map<String, Boolean> getCurrentGames() {
        return currentGames;
    }

    /**
     * Recreates the map if it is null, then returns the flag previously stored for that game, or
     * null if the game is new. Adding the same game again overwrites its flag.
     */
    public Boolean addCurrentGame(String game, boolean isOfflineGame) {
        if(currentGames == null) {
            currentGames = new HashMap<String, Boolean>();
        }
        return currentGames.put(game, isOfflineGame);
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }
}
