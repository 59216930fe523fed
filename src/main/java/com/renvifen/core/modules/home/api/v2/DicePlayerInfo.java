/*
 * Plain holder for one player's id, name, score and picture URLs, converted to and from the JSON
 * keys UserId, Name, Score, PictureUrlSmall and PictureUrlMedium. Parse and build errors are
 * logged, not thrown.
 */
package com.renvifen.core.modules.home.api.v2;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DicePlayerInfo {
    private static final String TAG = "com.renvifen.dice.DicePlayerInfo";

    private long userId;
    private String name;
    private int score;
    private String pictureUrlSmall;
    private String pictureUrlMedium;

    /**
     * Fields are set in order, so a missing or mistyped UserId, Name or Score stops parsing at
     * that key. The object is returned anyway, with the remaining fields at their defaults, never
     * null. Absent picture URLs become empty strings through optString.
     */
    public static DicePlayerInfo fromJSON(JSONObject json) {
        DicePlayerInfo playerInfo = new DicePlayerInfo();
        try {
            playerInfo.setUserId(json.getLong("UserId"));
            playerInfo.setName(json.getString("Name"));
            playerInfo.setScore(json.getInt("Score"));
            playerInfo.setPictureUrlSmall(json.optString("PictureUrlSmall"));
            playerInfo.setPictureUrlMedium(json.optString("PictureUrlMedium"));
        } catch (JSONException e) {
            Log.e(TAG, "Invalid JSON when parsing DicePlayerInfo", e);
        }
        return playerInfo;
    }

    /**
     * A null name or URL is left out of the output, because org.json's put with a null value
     * removes the key.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserId", userId);
            json.put("Name", name);
            json.put("Score", score);
            json.put("PictureUrlSmall", pictureUrlSmall);
            json.put("PictureUrlMedium", pictureUrlMedium);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid DicePlayerInfo when generating JSON", e);
        }
        return json;
    }

    @Override
    public String toString() {
        // Returns the JSON text, so a logged player shows the same keys fromJSON reads.
        return toJSON().toString();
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
}
