/*
 * Holds the data of a game-list reply. V3GameDataSource deletes the games named in hideGameIds,
 * stores or updates each game in showGames, matches game players against users keyed by user id,
 * and reads unread counts from messageCounts by game id.
 */
package com.renvifen.core.modules.home.api.v3;

import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.modules.game.api.v3.Game;

import java.util.HashMap;
import java.util.List;

public class GameListResponse {
    private List<Game> showGames;
    private List<String> hideGameIds;
    private HashMap<Long, User> users;
    /**
     * Keyed by gameId; a game with no entry gets null from the map as its count.
     */
    private HashMap<String, Integer> messageCounts;

    public List<Game> getShowGames() {
        return showGames;
    }

    public void setShowGames(List<Game> showGames) {
        this.showGames = showGames;
    }

    public List<String> getHideGameIds() {
        return hideGameIds;
    }

    public void setHideGameIds(List<String> hideGameIds) {
        this.hideGameIds = hideGameIds;
    }

    public HashMap<Long, User> getUsers() {
        return users;
    }

    public void setUsers(HashMap<Long, User> users) {
        this.users = users;
    }

    public HashMap<String, Integer> getMessageCounts() {
        return messageCounts;
    }

    public void setMessageCounts(HashMap<String, Integer> messageCounts) {
        this.messageCounts = messageCounts;
    }
}
