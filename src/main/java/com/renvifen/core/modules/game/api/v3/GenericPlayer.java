/*
 * One participant in a game, kept both as Gson-exposed data and as part of the Java-serialized
 * players blob that Game stores. The free-form state map is transient and therefore skipped by
 * default Java serialization; writeObject turns it into a JSON string before the default write,
 * and readObject parses that string back afterwards. Both hooks also reset playerId to userId.
 * getScore reconciles a single score field with a list of per-round scores.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.home.api.v3.User;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GenericPlayer implements Serializable {
    private static final long serialVersionUID = 3546471155456776147L;
    public static final String[] EXISTING_FIELDS = new String[]{"IsPlayersTurn", "UserId", "PersistedPlayerState", "Score", "LastNudgeDate", "Scores"};

    @Expose
    private boolean isPlayersTurn;

    @Expose
    private long userId;
    @Expose
    private long playerId;

    @Expose
    private String playerName;

    /**
     * Transient, so it crosses Java serialization only through serializablePlayerState.
     */
    @Expose
    private transient HashMap<String, JsonElement> persistedPlayerState;

    @Expose
    private int score;
    @Expose
    private List<Integer> scores;

    @Expose
    private boolean isDevice;

    /**
     * Transient and not exposed, so it is lost after deserialization until setUser runs again.
     */
    private transient User user;

    private Date lastNudgeDate;

    @Expose
    private String imageUrl;

    /**
     * Starts with an empty state map and an empty score list, so addScore and getScore work on a
     * new player; Java deserialization does not run this constructor.
     */
    public GenericPlayer() {
        persistedPlayerState = new HashMap<String, JsonElement>();
        scores = new ArrayList<Integer>();
        isDevice = false;
    }

    public boolean isPlayersTurn() {
        return isPlayersTurn;
    }

    public void setPlayersTurn(boolean playersTurn) {
        isPlayersTurn = playersTurn;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public HashMap<String, JsonElement> getPersistedPlayerState() {
        return persistedPlayerState;
    }

    public void setPersistedPlayerState(HashMap<String, JsonElement> persistedPlayerState) {
        this.persistedPlayerState = persistedPlayerState;
    }

    public void addScore(int score) {
        scores.add(score);
    }

    public User getUser() {
        return user;
    }

    /**
     * The user must be non-null; playerName and playerId are overwritten from it.
     */
    public void setUser(User user) {
        playerName = user.getDisplayName();
        playerId = user.getUserId();
        this.user = user;
    }

    public Date getLastNudgeDate() {
        return lastNudgeDate;
    }

    public void setLastNudgeDate(Date lastNudgeDate) {
        this.lastNudgeDate = lastNudgeDate;
    }

    public boolean isDevice() {
        return isDevice;
    }

    public void setDevice(boolean isDevice) {
        this.isDevice = isDevice;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    /**
     * Returns the larger of the stored score and the sum of the per-round scores. Example: score
     * 10 with scores [3, 4] gives 10; score 0 with scores [5, 6] gives 11.
     */
    public int getScore() {
        int total = 0;
        for (int score : scores) {
            total += score;
        }
        return Math.max(this.score, total);
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    //JSON form of the transient persistedPlayerState, used for Java serialization
    private String serializablePlayerState;

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        // Restores every non-transient field, including the JSON string, before the two fix-ups
        // below.
        aInputStream.defaultReadObject();
        playerId = userId;
        TypeToken<HashMap<String, JsonElement>> typeToken = new TypeToken<HashMap<String, JsonElement>>() {
        };
        // A null JSON string yields a null map here rather than an empty one.
        persistedPlayerState = new GsonBuilder().create().fromJson(serializablePlayerState, typeToken.getType());
    }

    /**
     * The JSON must be built before defaultWriteObject, which writes serializablePlayerState as it
     * stands at that moment; this also changes playerId on the live object.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        playerId = userId;
        serializablePlayerState = new GsonBuilder().create().toJson(persistedPlayerState);
        aOutputStream.defaultWriteObject();
    }
}
