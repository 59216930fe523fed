/*
 * Keeps typed keyword values in eight in-memory maps and persists all of them as one JSON string
 * in SharedPreferences. getStore reads that JSON, rebuilds the maps with Gson (or starts empty)
 * and attaches the preferences that save needs. Each put writes one map, rewrites the full JSON,
 * then tells each update listener which key changed. A key can hold unrelated values in different
 * maps, since each type has its own map.
 */
package com.cydero.ads.utils.keywords;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeywordStoreImpl implements KeywordStore {
    /**
     * Used both as the preferences file name and as the single entry key inside it that holds the
     * JSON.
     */
    private static final String SHARED_PREFERENCES_KEY = KeywordStoreImpl.class.getName() + "-shared.preferences.key";

    SharedPreferences preferences;

    @Expose final Map<String, String[]> stringArrayMap = new HashMap<String, String[]>();
    @Expose final Map<String, Integer> intMap = new HashMap<String, Integer>();
    @Expose final Map<String, Boolean> boolMap = new HashMap<String, Boolean>();
    @Expose final Map<String, String> stringMap = new HashMap<String, String>();
    @Expose final Map<String, int[]> intArrayMap = new HashMap<String, int[]>();
    @Expose final Map<String, boolean[]> boolArrayMap = new HashMap<String, boolean[]>();
    @Expose final Map<String, long[]> longArrayMap = new HashMap<String, long[]>();
    @Expose final Map<String, Long> longMap = new HashMap<String, Long>();

    private static Gson gson;
    private final List<KeywordStoreUpdateListener> listeners = new ArrayList<KeywordStoreUpdateListener>();

    /**
     * Private so instances come from getStore, which sets preferences; save needs them. Gson also
     * builds instances through this no-args constructor, so a deserialized store still gets its
     * listener list.
     */
    private KeywordStoreImpl() {}

    @Override
    public void put(String key, boolean value) {
        // The value is stored and saved before listeners are told, so a listener reading the store
        // sees the new value.
        boolMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, int value) {
        intMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, long value) {
        longMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, String value) {
        stringMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, boolean[] value) {
        boolArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, int[] value) {
        intArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, long[] value) {
        longArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public void put(String key, String[] value) {
        stringArrayMap.put(key, value);
        save();
        notifyUpdateListeners(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Lookup is per type: a key written with put(String, int) is not seen here and yields
        // defaultValue.
        Boolean value = boolMap.get(key);
        return value != null ? value.booleanValue() : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Integer value = intMap.get(key);
        return value != null ? value.intValue() : defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Long value = longMap.get(key);
        return value != null ? value.longValue() : defaultValue;
    }

    @Override
    public String getString(String key) {
        // Returns null when the key has no string value; the array getters below behave the same
        // way.
        return stringMap.get(key);
    }

    @Override
    public boolean[] getBooleanArray(String key) {
        return boolArrayMap.get(key);
    }

    @Override
    public int[] getIntArray(String key) {
        return intArrayMap.get(key);
    }

    @Override
    public long[] getLongArray(String key) {
        return longArrayMap.get(key);
    }

    @Override
    public String[] getStringArray(String key) {
        return stringArrayMap.get(key);
    }

    /**
     * Returns a key-value pair string that's in the format for MoPub.  The output is a concatenated
     * string of the int, long, boolean and string key-value pairs in the store.  Each key-value pair
     * is formatted like "[key]:[value]"
     * @return The MoPub key-value pair string
     */
    @Override
    public String toMopubString() {
        // Example: intMap {lvl=3} and boolMap {vip=true} give "lvl:3,vip:true". Ints come first,
        // then longs, booleans and strings, in HashMap order within each group. Array values are
        // left out, and an empty store gives an empty string.
        List<String> keyValuePairStringList = new ArrayList<String>();

        for (Map.Entry<String, Integer> entry : intMap.entrySet()) {
            keyValuePairStringList.add(String.format("%s:%d", entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, Long> entry : longMap.entrySet()) {
            keyValuePairStringList.add(String.format("%s:%d", entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, Boolean> entry : boolMap.entrySet()) {
            keyValuePairStringList.add(String.format("%s:%b", entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, String> entry : stringMap.entrySet()) {
            keyValuePairStringList.add(String.format("%s:%s", entry.getKey(), entry.getValue()));
        }
        return TextUtils.join(",", keyValuePairStringList);
    }

    @Override
    public void addUpdateListener(KeywordStoreUpdateListener listener) {
        // A listener already registered is ignored, so each is notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeUpdateListener(KeywordStoreUpdateListener listener) {
        listeners.remove(listener);
    }

    private void save() {
        // Serializes the whole store, not just the changed map; apply writes it to disk
        // asynchronously.
        preferences.edit().putString(SHARED_PREFERENCES_KEY, toString()).apply();
    }

    private void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private void notifyUpdateListeners(String updatedKey) {
        // This is plain ArrayList iteration, so a listener must not add or remove listeners inside
        // onKeywordStoreUpdate.
        for (KeywordStoreUpdateListener l : listeners) {
            l.onKeywordStoreUpdate(updatedKey);
        }
    }

    public static KeywordStore getStore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // A missing entry gives null, which fromString turns into an empty store. Each call builds
        // a new instance, so separate calls share neither listeners nor in-memory values.
        KeywordStoreImpl store = fromString(preferences.getString(SHARED_PREFERENCES_KEY, null));
        store.setPreferences(preferences);
        return store;
    }

    private static KeywordStoreImpl fromString(String string) {
        KeywordStoreImpl instance = null;
        if (string == null) {
            instance = new KeywordStoreImpl();
        } else {
            instance = getGson().fromJson(string, KeywordStoreImpl.class);
        }
        return instance;
    }

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return gson;
    }

    @Override
    public String toString() {
        return getGson().toJson(this);
    }
}
