/*
 * Holds one ad log record and renders it as a single line: layer, network, ad type and event type
 * joined by commas, followed by the extras as JSON. The date is stored but is not part of that
 * line.
 */
package com.cydero.ads.utils.logging;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.lang.reflect.Type;
import java.util.Date;

public class LogEntry {
    /**
     * Each Pair is written as a one-property object keyed by first, with second.toString() as its
     * value. For example, extras holding Pair("Error", "x") serialize as [{"Error":"x"}].
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(Pair.class, new JsonSerializer<Pair>() {
        @Override
        public JsonElement serialize(Pair src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject pair = new JsonObject();
            pair.addProperty((String)src.first, src.second.toString());
            return pair;
        }
    }).create();
    private Date date;
    private final SystemLayer layer;
    private AdNetwork network;
    private AdType adType;
    private EventType eventType;
    private Pair<String, Object>[] extras;

    public LogEntry(Date date, SystemLayer layer, AdNetwork network, AdType adType, EventType eventType, Pair<String, Object>... extras) {
        this.date = date;
        this.layer = layer;
        this.network = network;
        this.adType = adType;
        this.eventType = eventType;
        this.extras = extras;
        // Replace null values with empty strings so serialization doesn't fail
        for (int i = 0; i < extras.length; ++i) {
            Pair<String, Object> pair = extras[i];
            if (pair.second == null) {
                pair = new Pair<String, Object>(pair.first, "");
                // This writes back into the same array that extras holds, so a caller that passed
                // an explicit array sees the replacement too.
                extras[i] = pair;
            }
        }
    }

    public Date getDate() {
        return date;
    }

    public SystemLayer getLayer() {
        return layer;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public AdType getAdType() {
        return adType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Pair<String, Object>[] getExtras() {
        return extras;
    }

    public String toLogString() {
        // No separator goes between the event type and the JSON. If the enums print their names,
        // the line reads like SYSTEM, None, NONE, NONE[{"Error":"x"}].
        return String.format("%s, %s, %s, %s", layer, network, adType, eventType) + gson.toJson(extras);
    }
}
