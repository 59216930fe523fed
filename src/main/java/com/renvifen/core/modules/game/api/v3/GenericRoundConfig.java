/*
 * Bundles everything needed to set up a round: game identity, players, turn index, local flag,
 * shared game state, device-side status, inventory, achievements, store items and the user's app
 * settings. Every field carries @Expose, so a Gson that requires the annotation still writes all
 * of them. Several fields have setters but no getters, so Java code only fills them and they are
 * read back only through serialization.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.core.modules.achievements.datasource.V4AchievementResponseDto;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericRoundConfig {

    @Expose
    private String gameId;
    /**
     * The same GenericPlayer objects that Game keeps, so any state a player holds travels with
     * them.
     */
    @Expose
    private List<GenericPlayer> players;
    /**
     * Has only a setter here; it is written out but never read back through this class.
     */
    @Expose
    private int currentTurnIndex;
    @Expose
    private boolean isLocalGame;
    @Expose
    private HashMap<String, JsonElement> persistedGameState;
    /**
     * Same enum Game.getDeviceGameStatus produces, already resolved for the device user.
     */
    @Expose
    private Enums.DeviceGameStatus deviceGameStatus;
    @Expose
    private Inventory inventory;
    @Expose
    private V4AchievementResponseDto achievements;
    /**
     * Follows Game's convention, where 0 or -1 means no winner yet.
     */
    @Expose
    private long winningPlayerId;
    /**
     * Held as a plain string, whereas Game keeps its start context as an enum.
     */
    @Expose
    private String startGameContext;
    @Expose
    private Enums.TutorialType tutorialType;
    /**
     * Setter-only counterpart of the unread count that Game and GameGetResponse hold.
     */
    @Expose
    private int unReadMessageCount;
    @Expose
    private List<StoreCommodity> commodity;
    /**
     * Facebook connection flag; setter-only, carried to the serialized output.
     */
    @Expose
    private boolean facebookConnected;
    /**
     * musicOn and soundOn are set together through setSoundSettings.
     */
    @Expose
    private boolean musicOn;
    @Expose
    private boolean soundOn;
    @Expose
    private boolean isNewUser;
    /**
     * Key-value settings passed through as given; only a setter exists.
     */
    @Expose
    private Map<String, String> appSettings;
    /**
     * Independent of tutorialType; each one is set through its own setter.
     */
    @Expose
    private boolean isTutorial;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public List<GenericPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<GenericPlayer> players) {
        this.players = players;
    }

    public boolean isLocalGame() {
        return isLocalGame;
    }

    public void setLocalGame(boolean isLocalGame) {
        this.isLocalGame = isLocalGame;
    }

    public HashMap<String, JsonElement> getPersistedGameState() {
        return persistedGameState;
    }

    public void setPersistedGameState(HashMap<String, JsonElement> persistedGameState) {
        this.persistedGameState = persistedGameState;
    }

    public boolean isTutorial() {
        return isTutorial;
    }

    public void setTutorial(boolean isTutorial) {
        this.isTutorial = isTutorial;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public V4AchievementResponseDto getAchievements() {
        return achievements;
    }

    public void setAchievements(V4AchievementResponseDto achievements) {
        this.achievements = achievements;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        return deviceGameStatus;
    }

    public void setDeviceGameStatus(Enums.DeviceGameStatus deviceGameStatus) {
        this.deviceGameStatus = deviceGameStatus;
    }

    public List<StoreCommodity> getCommodity() {
        return commodity;
    }

    public void setCommodity(List<StoreCommodity> commodity) {
        this.commodity = commodity;
    }

    public void setFacebookConnected(boolean facebookConnected) {
        this.facebookConnected = facebookConnected;
    }

    /**
     * Sets both flags in one call, so a caller cannot update one without supplying the other.
     */
    public void setSoundSettings(boolean musicOn, boolean soundOn) {
        this.musicOn = musicOn;
        this.soundOn = soundOn;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setAppSettings(Map<String, String> appSettings) {
        this.appSettings = appSettings;
    }

    public Enums.TutorialType getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(Enums.TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    public void setStartGameContext(String startGameContext) {
        this.startGameContext = startGameContext;
    }

    /**
     * No matching getter exists, so the value is reachable only in serialized form.
     */
    public void setCurrentTurnIndex(int currentTurnIndex) {
        this.currentTurnIndex = currentTurnIndex;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }
}
