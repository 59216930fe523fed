/*
 * Stores string, boolean and long values under keys in a private shared preferences file and reads
 * them back as strings. Writes go through apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * DataRepository kept in the shared preferences file of the given name.
 */
class SharedPrefsDataRepository implements DataRepository {
    protected final SharedPreferences prefs;

    SharedPrefsDataRepository(final Context context, final String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void set(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void set(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void set(String key, Long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public String get(String key) {
        Object value = prefs.getAll().get(key);
        // Any stored type comes back as its string form, e.g. a saved Boolean true as "true" and a
        // Long 42 as "42". A missing key gives null.
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public Map<String, ?> contents() {
        return prefs.getAll();
    }
}
