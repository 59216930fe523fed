/*
 * Carries the result of fetching one game: the game itself, its messages, the users keyed by id,
 * add-ons, the unread count and inventory. The fields have no setters, so they are filled by
 * reflection-based deserialization and then read here.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonElement;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.home.api.v3.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameGetResponse {

    private Game game;
    private ArrayList<Message> messages;
    /**
     * Same id-to-user shape that Game.setUsers accepts.
     */
    private HashMap<Long, User> users;
    private Map<String, JsonElement> addons;
    private int unreadMessageCount;
    private List<InventoryLineItem> inventory;

    public Game getGame() {
        return game;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public HashMap<Long, User> getUsers() {
        return users;
    }

    public Map<String, JsonElement> getAddons() {
        return addons;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

}
