package com.renvifen.core.util.analytics;

import com.google.gson.JsonElement;
import com.renvifen.jarcore.GameContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params is a helper class for building a map of parameters for a variety of purposes.
 *
 * Equipped with either
 * a map of string/string parameters, or a gson JSONElement to be logged "as is".
 *
 */
public class Params {

    private static final String TAG = Params.class.getCanonicalName();
    public Map<String,String> params = new HashMap<String,String>();

    private JsonElement jsonElement;

    public Params() { }

    public Params(JsonElement rawJson) {
        this.jsonElement = rawJson;
    }

    /**
     * The given map is kept, not copied, so later put calls write into the caller's map.
     */
    public Params(Map<String,String> params) {
        this.params = params;
    }

    public Params put(String key, String value) {
        params.put(key,value);
        return this;
    }

    public Params put(String key, int value) {
        // Numbers and booleans are stored as their decimal or "true"/"false" strings.
        return put(key,""+value);
    }

    public Params put(String key, long value) {
        return put(key,""+value);
    }

    public Params put(String key, boolean value) {
        return put(key,Boolean.toString(value));
    }

    public Map toMap(){
        return params;
    }

    public JSONObject toJson() {
        JSONObject ret = null;
        // Raw JSON takes priority. The string params are used only when there is no element or it
        // fails to parse.
        if (this.jsonElement != null) {
            try {
                ret = new JSONObject(jsonElement.toString());
                return ret;
            } catch (JSONException e) {
                // fall back to building the JSONObject from the string parameters
                GameContext.getInstance().log().e(TAG, "Exception getting JSON for GSON's JSON.", e);
            }
        }

        ret = new JSONObject();

        // A failure partway leaves ret holding only the keys copied before it.
        try {
            for (String key : this.params.keySet()) {
                ret.put(key, this.params.get(key));
            }
        } catch (Throwable t) {
        }

        return ret;
    }
}
