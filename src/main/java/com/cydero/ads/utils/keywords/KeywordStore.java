/*
 * Typed key-value store for targeting keywords. Scalar getters take a default, while string and
 * array getters take none. The store also builds a MoPub keyword string and tells update listeners
 * about changes.
 */
package com.cydero.ads.utils.keywords;

/**
 * Targeting keywords handed to the ad networks, one value per key and type.
 */
public interface KeywordStore {
    void put(String key, boolean value);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, String value);

    void put(String key, boolean[] value);

    void put(String key, int[] value);

    void put(String key, long[] value);

    void put(String key, String[] value);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key);

    boolean[] getBooleanArray(String key);

    int[] getIntArray(String key);

    long[] getLongArray(String key);

    String[] getStringArray(String key);

    /**
     * Renders the stored keywords as a single string for MoPub.
     */
    String toMopubString();

    /**
     * Listeners are told the key that changed.
     */
    void addUpdateListener(KeywordStoreUpdateListener listener);

    void removeUpdateListener(KeywordStoreUpdateListener listener);
}
