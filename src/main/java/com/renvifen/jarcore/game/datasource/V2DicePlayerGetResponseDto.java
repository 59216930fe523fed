/*
 * Carries one player's profile, score and DiceState within a dice game response, exposed through
 * plain getters and setters. It implements Serializable, with readObject and writeObject hooks
 * that only run the default field handling.
 */
package com.renvifen.jarcore.game.datasource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class V2DicePlayerGetResponseDto implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across edits to this class; changing it
     * makes streams written with the old value fail with InvalidClassException on read.
     */
    private static final long serialVersionUID = 3546657885622776147L;

    private long userId;
    private String name;
    private String displayName;
    private boolean hasHiddenGame;
    private DiceState state;
    private long stateVersion;
    private int score;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;
    /**
     * The explicit 0 is assigned during construction, so it remains the value whenever a
     * deserializer or caller never sets this field.
     */
    private int gameBonusRollCount = 0;

    public V2DicePlayerGetResponseDto() {
        // Keep empty constructor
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isHasHiddenGame() {
        return hasHiddenGame;
    }

    public void setHasHiddenGame(boolean hasHiddenGame) {
        this.hasHiddenGame = hasHiddenGame;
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public void setPictureUrlSmall(String pictureUrlSmall) {
        this.pictureUrlSmall = pictureUrlSmall;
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

    public void setPictureUrlLarge(String pictureUrlLarge) {
        this.pictureUrlLarge = pictureUrlLarge;
    }

    public int getGameBonusRollCount() {
        return gameBonusRollCount;
    }

    public void setGameBonusRollCount(int gameBonusRollCount) {
        this.gameBonusRollCount = gameBonusRollCount;
    }

    /**
     * Java serialization calls this private hook by reflection; it restores all non-transient
     * fields exactly as default deserialization would, and any field read added here must follow
     * the order that writeObject writes them in.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();
    }

    /**
     * Counterpart of readObject; writes every non-transient field in default form, so the two
     * hooks must stay in step.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        aOutputStream.defaultWriteObject();
    }
}
