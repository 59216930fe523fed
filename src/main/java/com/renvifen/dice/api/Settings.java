/*
 * Process-wide key-to-string settings store. A static map is filled from a JSON object or from an
 * instance's settings map, and read through typed getters that fall back to a default. Each
 * populate call overwrites earlier values for the same key and never removes keys.
 */
package com.renvifen.dice.api;

import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private static final String TAG = Settings.class.getName();
    /**
     * Shared by every caller and instance; the instance populate copies into it.
     */
    private static Map<String, String> map = new SettingsMap();
    Map<String, String> settings;
    /**
     * Checks containsKey rather than testing for null, so a key stored with a null value returns
     * null instead of throwing.
     */
    public static String get(String key) throws SettingNotFoundException {
            if (!map.containsKey(key)) {
                    throw new SettingNotFoundException();
            }
            return map.get(key);
    }

    /**
     * A missing key and a non-numeric value both return the default: "42" gives 42, while "4.2"
     * gives defaultValue.
     */
    public static int getInt(String key, int defaultValue) {
            int value = defaultValue;
            try {
                    value = Integer.parseInt(get(key));
            } catch (SettingNotFoundException e) {
                    Log.d(TAG, "Key \"" + key + "\" not found, returning default value");
            } catch(NumberFormatException e2) {
                    Log.d(TAG, "Value could not be coerced to int, returning default value");
            }
            return value;
    }

    public static String getString(String key, String defaultValue) {
            String value = defaultValue;
            try {
                    value = get(key);
            } catch (SettingNotFoundException e) {
                    Log.d(TAG, "Key \"" + key + "\" not found, returning default value");
            }
            return value;
    }

    /**
     * Only the exact string "true" gives true; "True" or "1" give false, not the default, which is
     * used only when the key is missing.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
            boolean value = defaultValue;
            try {
                    value = "true".equals(get(key));
            } catch (SettingNotFoundException e) {
                    Log.d(TAG, "Key \"" + key + "\" not found, returning default value");
            }
            return value;
    }

    /**
     * names() is null for an object with no keys, which leaves the map unchanged. A JSONException
     * from getString stops the loop and keeps the keys already copied.
     */
    public static void populate(JSONObject jsonObject) throws JSONException {
        JSONArray keyArray = jsonObject.names();
        if (keyArray == null) {
            return;
        }
        for(int i = 0; i < keyArray.length(); i++) {
            String key = keyArray.getString(i);
            map.put(key, jsonObject.getString(key));
            Log.d(TAG, "Set " + key + " to " + jsonObject.getString(key));
        }

    }

    /**
     * Copies this instance's settings into the shared static map; settings must be non-null when
     * this is called.
     */
    public void populate() {
        for( String key : settings.keySet()) {
            Log.d(TAG, key + "=>" + settings.get(key));
            map.put(key, settings.get(key));
        }

    }
}
