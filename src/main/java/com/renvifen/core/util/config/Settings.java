/*
 * Holds server-supplied config as string key/value pairs in a static map, which resource-keyed
 * getters read before falling back to the resource's own value. Settings.load reads the JSON last
 * saved in the server_config preferences and populates without saving; ConfigManager later
 * populates a server response and saves it. populate notifies each incoming key's listener,
 * replaces the static map, keeps the helpshift metadata and optionally persists the instance as
 * JSON.
 */
package com.renvifen.core.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class Settings {
    private static final String TAG = Settings.class.getCanonicalName();
    /**
     * Keys are resource entry names, so R.integer.foo is looked up as "foo"; only non-null values
     * are stored here.
     */
    private static ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
    /**
     * Static copy of the metadata from the most recent populate call.
     */
    private static HelpshiftMetadata hShiftMetadata;

    /**
     * Filled by Gson from stored or server JSON; populate copies it into the static map.
     */
    @Expose protected Map<String, String> settings;
    @Expose protected HelpshiftMetadata helpShiftMetadata;


    // Getters for StringValues, IntValues, BoolValues
    private static String get(final String value) {
        // Absent keys give null, which each typed getter treats as "use the default".
        if (!map.containsKey(value)) { return null; }
        return map.get(value);
    }

    /**
     * The resource supplies both the lookup key and the default: if R.integer.foo defaults to 3, a
     * map entry "foo" -> "5" gives 5, while a missing entry or "abc" gives 3. A resource that
     * isn't an integer throws.
     */
    public static int getMutableInt(final int resource) {
        final String resourceName = Res.getResourceEntryName(resource);
        final String resourceType = Res.getResourceTypeName(resource);

        if (!"integer".equals(resourceType)) {
            throw new IllegalArgumentException("Expected resource of type integer");
        }

        return getInt(resourceName, Res.getInteger(resource));
    }

    public static String getMutableString(final int resource) {
        final String resourceName = Res.getResourceEntryName(resource);
        final String resourceType = Res.getResourceTypeName(resource);

        if (!"string".equals(resourceType)) {
            throw new IllegalArgumentException("Expected resource of type string");
        }

        return getString(resourceName, Res.getString(resource));
    }

    /**
     * Reads the string the same way as getMutableString, then parses it as JSON into clazz;
     * malformed JSON is logged and yields null.
     */
    public static <T> T getMutableObject(final int resource, final Class<? extends T> clazz) {
        T value;
        final String json = getMutableString(resource);

        try {
            value = JsonParser.getDeserializingInstance().fromJson(json, clazz);
        } catch (final JsonSyntaxException exception) {
            Timber.e(exception, exception.getMessage());
            value = null;
        }

        return value;
    }

    public static boolean getMutableBoolean(final int resource) {
        final String resourceName = Res.getResourceEntryName(resource);
        final String resourceType = Res.getResourceTypeName(resource);

        if (!"bool".equals(resourceType)) {
            throw new IllegalArgumentException("Expected resource of type bool");
        }

        return getBoolean(resourceName, Res.getBoolean(resource));
    }

    private static int getInt(final String value, final int defaultValue) {
        int result = defaultValue;
        try {
            final String stringValue = get(value);

            if (stringValue != null) {
                // A value that fails to parse leaves result at the default, so callers never see
                // the exception.
                result = Integer.parseInt(stringValue);
            }
        } catch (NumberFormatException ex) {
            Timber.w( "Value could not be coerced to int, returning default value");
        }
        return result;
    }


    private static String getString(final String value, final String defaultValue) {
        String result = defaultValue;

        final String stringValue = get(value);

        if (stringValue != null) {
            result = stringValue;
        }

        return result;
    }

    private static boolean getBoolean(final String value, final boolean defaultValue) {
        boolean result = defaultValue;

        final String stringValue = get(value);

        if (stringValue != null) {
            // Any stored value other than "true" (any case) gives false rather than the default,
            // so "yes" reads as false.
            result = "true".equalsIgnoreCase(stringValue);
        }

        return result;
    }

    /**
     * Stores this whole instance as JSON under settings_map, which Settings.load reads back; apply
     * writes the preferences asynchronously.
     */
    private void save() {
        final Gson parser = JsonParser.getSerializingInstance();
        final String json = parser.toJson(this);
        final SharedPreferences sharedPreferences = Application.getContext().getSharedPreferences("server_config", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("settings_map", json);
        editor.apply();
    }

    public static void load() {
        final SharedPreferences sharedPreferences = Application.getContext().getSharedPreferences("server_config", Context.MODE_PRIVATE);
        // When nothing has been saved yet, a JSON object with a single placeholder entry is parsed
        // instead.
        final String json = sharedPreferences.getString("settings_map", "{\" \" : \" \"}");
        final Gson parser = JsonParser.getDeserializingInstance();
        final Settings config = parser.fromJson(json, Settings.class);

        // Guards against stored JSON that lacks a settings field, so populate can iterate.
        if (config.settings == null) {
            config.settings = new HashMap<>();
        }

        config.populate(false);
    }

    /**
     * Expects settings to be non-null. Listeners run before the map is cleared, so oldValue is the
     * previous value, or null for a new key. Keys that are missing from the new settings get no
     * callback but are dropped from the map.
     */
    public void populate(final boolean save)  {
        // Notify any listeners listening for config changes of any KV pair modifications
        Set<String> keys = settings.keySet();
        for (String key : keys) {
            // Fires for every incoming key, even when the old and new values are equal.
            ConfigManager.getInstance().getListenerForKey(key).onKeyChanged(map.get(key), settings.get(key));
        }
        map.clear();

        Iterator<String> iter = settings.keySet().iterator();

        String key;
        String value;

        while (iter.hasNext()) {
            key = iter.next();
            value = settings.get(key);
            // Null values are skipped because ConcurrentHashMap rejects them, so those keys read
            // their resource defaults.
            if (value != null) {
                map.put(key, value);
            }
        }

        //noinspection SuspiciousNameCombination
        hShiftMetadata = helpShiftMetadata;


        // Only the server path passes true; reloading from storage doesn't rewrite the same JSON.
        if (save) {
            save();
        }
    }

    /**
     * Both getters return an empty array or map in place of null.
     */
    public static class HelpshiftMetadata implements Serializable {
        String[] tags;
        Map<String, String> metadata;

        public String[] getTags() {
            return (tags != null) ? tags : new String[0];
        }

        public Map<String, String> getMetadata() {
            return (metadata != null) ? metadata : new HashMap<String, String>();
        }
    }

    /**
     * Before any populate call, callers get an empty instance instead of null.
     */
    public static HelpshiftMetadata gethShiftMetadata() {
        return (hShiftMetadata != null) ? hShiftMetadata : new HelpshiftMetadata();
    }
}
