/*
 * Holds a player's id, name, score and two picture URLs, and converts them to and from a
 * JSONObject using the same five capitalised keys, so output of toJSON can be read back by
 * fromJSON. toString renders the JSON form.
 */
package com.renvifen.dice;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DicePlayerInfo  {
  private static final String TAG = DicePlayerInfo.class.getName();

  /**
   * Reads UserId, Name and Score with the throwing getters and the picture URLs with optString,
   * which yields an empty string when a key is absent. A missing required key is logged, not
   * thrown. Fields set before the failure keep their values and the rest stay at their defaults,
   * so a partly filled object is returned. For example, JSON without Score gives userId and name
   * set, score 0 and both picture URLs null.
   */
  public static DicePlayerInfo fromJSON(JSONObject json) {
    DicePlayerInfo info = new DicePlayerInfo();
    try {
      info.setUserId(json.getLong("UserId"));
      info.setName(json.getString("Name"));
      info.setScore(json.getInt("Score"));
      info.setPictureUrlSmall(json.optString("PictureUrlSmall"));
      info.setPictureUrlMedium(json.optString("PictureUrlMedium"));
    } catch (JSONException e) {
      Log.e(TAG, "Invalid JSON when parsing DicePlayerInfo", e);
    }
    return info;
  }

  /**
   * Errors while putting values are logged, and the JSONObject built up to that point is returned.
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
    return toJSON().toString();
  }


  //////////////////////////////////////////
  // PROPERTIES
  //////////////////////////////////////////

  private long userId;
  private String name;
  private int score;
  private String pictureUrlSmall;
  private String pictureUrlMedium;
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
