/*
 * Holder read by Gson with two exposed maps of named JSON elements, one under flurry and one under
 * mixPanel; a field that is absent stays null, so callers must check the getters' results.
 */
package com.renvifen.core.util.analytics;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import java.util.Map;

public class BatchedAnalyticsDto {

    private static final String TAG = BatchedAnalyticsDto.class.getCanonicalName();

    @Expose
    private Map<String, JsonElement> flurry;

    @Expose
    private Map<String, JsonElement> mixPanel;

    public Map<String, JsonElement> getFlurry() {
        return flurry;
    }

    public Map<String, JsonElement> getMixPanel() {
        return mixPanel;
    }
}
