/*
 * Describes a POST of progress quantities to the configured game's progress endpoint, sent with
 * the games server affinity. The constructor copies a SparseIntArray into a HashMap, which Gson
 * can serialize as an object keyed by the integer keys.
 */
package com.renvifen.core.modules.achievements.datasource;

import android.util.SparseIntArray;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.HashMap;
import java.util.Locale;

public class V4AchievementProgressPostRequestDto extends APIRequestWrapper {
    private static final String ENDPOINT = "/v4/achievements/%s/progress";
    private static final String TAG = V4AchievementProgressPostRequestDto.class.getCanonicalName();

    /**
     * Initialized at declaration so the constructor can fill it directly.
     */
    @Expose HashMap<Integer, Integer> quantities = new HashMap<Integer ,Integer>();

    public V4AchievementProgressPostRequestDto(SparseIntArray quantities) {
        // Walks the sparse array by index, copying each key-value pair once, so {12→3, 40→1}
        // becomes a map with the same two entries. An empty array leaves the map empty.
        for (int i = 0 ; i < quantities.size() ; i++) {
            this.quantities.put(quantities.keyAt(i), quantities.valueAt(i));
        }
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest req = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME), this);
        req.setServerAffinity(ServerAffinity.GAMES);
        return req;
    }

}
