/*
 * Holds the parsed results of a game round: scores, winner, collected inventory, analytics, device
 * status, achievements and nested state updates. Every field carries @Expose, so a Gson instance
 * set to require that annotation reads and writes all of them. After parsing, only the device
 * status and the core achievements can be replaced, through their setters.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.util.analytics.BatchedAnalyticsDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenericRoundResults {
    
    @Expose
    private int[] scores;
    @Expose
    private long winningPlayerId;
    @Expose
    private List<InventoryLineItem> inventoryCollected;
    @Expose
    private String purchaseCommodity;
    @Expose
    private String lastTurnDescription;
    @Expose
    private BatchedAnalyticsDto analytics;
    @Expose
    private Enums.DeviceGameStatus deviceGameStatus = Enums.DeviceGameStatus.EMPTY;
    @Expose
    private HashMap<String, HashMap<String, JsonElement>> updatePlayerState = new HashMap<>();
    @Expose
    private HashMap<String, HashMap<String, JsonElement>> updateGameState = new HashMap<>();
    @Expose
    private ArrayList<AchievementWithProgressDto> coreAchievements;

    /**
     * Returns the array itself, so writes by a caller change this result.
     */
    public int[] getScores() {
        return scores;
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        return deviceGameStatus;
    }

    public void setDeviceGameStatus(Enums.DeviceGameStatus deviceGameStatus) {
        this.deviceGameStatus = deviceGameStatus;
    }

    /**
     * Returns the live map; entries a caller puts here become part of this result.
     */
    public HashMap<String, HashMap<String, JsonElement>> getUpdatePlayerState() {
        return updatePlayerState;
    }

    public HashMap<String, HashMap<String, JsonElement>> getUpdateGameState() {
        return updateGameState;
    }

    public BatchedAnalyticsDto getAnalytics() {
        return analytics;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public List<InventoryLineItem> getInventoryCollected() {
        return inventoryCollected;
    }

    public String getPurchaseCommodity() {
        return purchaseCommodity;
    }

    public String getLastTurnDescription() {
        return lastTurnDescription;
    }

    public ArrayList<AchievementWithProgressDto> getCoreAchievements() {
        return coreAchievements;
    }

    /**
     * Lets achievements be attached or replaced after the rest of the result has been parsed.
     */
    public void setCoreAchievements(ArrayList<AchievementWithProgressDto> coreAchievements) {
        this.coreAchievements = coreAchievements;
    }
}
