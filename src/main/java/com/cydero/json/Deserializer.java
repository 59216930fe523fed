/*
 * Turns a JSON object string into plain Java collections, recursively, with objects becoming
 * HashMaps and arrays becoming ArrayLists. dictionaryFromJsonString parses the text and passes the
 * object to the map builder, and the map and list builders send each value through objectify,
 * which recurses back into them for nested objects or arrays. Errors are logged, not thrown: a
 * parse failure yields null, and a key or index that fails is skipped while the rest are kept.
 */
package com.cydero.json;

import android.util.Log;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Convert from JSON to java {Map & List} to object.
 */
public class Deserializer {
    private static final String TAG = Deserializer.class.getCanonicalName();

    /**
     * Returns null when parsing or conversion fails, for example on text that is not a JSON
     * object, so callers must check the result.
     */
    public static Map<String,Object> dictionaryFromJsonString(String jsonString) {
        Map<String,Object> retValue = null;
        try {
            JSONObject json = JSONObjectInstrumentation.init(jsonString);
            retValue = dictionaryFromJSONObject(json);
        } catch (Exception e){
            Log.e(TAG, "Error in dictionaryFromJsonString" + e.toString());
        }
        return retValue;
    }

    private static Map<String,Object> dictionaryFromJSONObject(JSONObject json){
        Iterator<String> keyIterator = json.keys();
        Map<String,Object> retValue = new HashMap<String,Object>();
        while (keyIterator.hasNext()){
            String keyString = keyIterator.next();
            try {
                Object object = json.get(keyString);
                object = objectify(object);
                retValue.put(keyString, object);
            } catch (Exception e){
                Log.e(TAG, "Error in dictionaryFromJSONObject: " + e.toString());
            }
        }
        return retValue;
    }

    private static List<Object> listFromJSONArray(JSONArray array){
        int length = array.length();
        List<Object> retValue = new ArrayList<>(array.length());
        for ( int i = 0; i < length; i++){
            try {
                Object object = array.get(i);
                object = objectify(object);
                retValue.add(object);
            } catch (Exception e){
                Log.e(TAG, "Error in listFromJSONArray: " + e.toString());
            }
        }
        return retValue;
    }

    /**
     * Values that are neither JSONObject nor JSONArray, such as strings, numbers, booleans or
     * JSONObject.NULL, are returned unchanged.
     */
    private static Object objectify(Object object) {
        if (object instanceof JSONObject){
            object = dictionaryFromJSONObject((JSONObject)object);
        } else if (object instanceof JSONArray){
            object = listFromJSONArray((JSONArray)object);
        }
        return object;
    }
}
