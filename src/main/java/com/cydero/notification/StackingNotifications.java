/*
 * Appends title and message pairs as JSON objects to a list stored in shared preferences and reads
 * that list back. Each append reads the whole stored array, adds one entry and writes the whole
 * array back.
 */
package com.cydero.notification;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a list of notifications as a JSON array string under CachedNotifs in the CyderoPrefs
 * file.
 */
public class StackingNotifications {

    public static final String CYDERO_PREFS_NAME = "CyderoPrefs";
    public static final String CACHED_NOTIF_KEY = "CachedNotifs";

    /**
     * A JSON error while filling the entry is only printed, and the entry is still appended with
     * whatever fields were set.
     */
    public static void cacheNotification(Context context,String title, String message){

        JSONObject json = new JSONObject();
        try{
            json.put("title", title);
            json.put("message", message);
        }
        catch (JSONException jsonException){
            jsonException.printStackTrace();
        }

        // Append to the cached notifications in the shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
        // Starts from an empty array when nothing is stored yet; a stored string that does not
        // parse makes the append skip entirely.
        String jsonArrayString = sharedPreferences.getString(CACHED_NOTIF_KEY, "[]");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonArrayString);
            jsonArray.put(json);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CACHED_NOTIF_KEY, jsonArray.toString());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null context or an unparsable stored string, and an empty array when
     * nothing has been cached.
     */
    public static JSONArray getCachedNotifications(Context context){
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
            String jsonArrayString = sharedPreferences.getString(CACHED_NOTIF_KEY, "[]");
            try {
                return new JSONArray(jsonArrayString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
