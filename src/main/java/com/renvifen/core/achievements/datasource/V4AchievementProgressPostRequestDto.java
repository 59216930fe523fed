/*
 * Builds a POST to /v4/achievements/<GAME>/progress that carries progress quantities keyed by
 * achievement id.
 */
package com.renvifen.core.achievements.datasource;

import android.util.SparseIntArray;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.HashMap;
import java.util.Locale;

public class V4AchievementProgressPostRequestDto extends APIRequestWrapper {

    private static final String TAG = V4AchievementProgressPostRequestDto.class.getCanonicalName();

    /**
     * Gson writes this map as a JSON object with string keys, e.g. {"12":3}.
     */
    @Expose
    HashMap<Integer, Integer> quantities = new HashMap<>();


    public V4AchievementProgressPostRequestDto(SparseIntArray quantities) {
        // Copies by index with keyAt and valueAt, and an empty array yields an empty map. Example:
        // the entries 12→3 and 40→1 become {12=3, 40=1}.
        for (int i = 0; i < quantities.size(); i++) {
            this.quantities.put(quantities.keyAt(i), quantities.valueAt(i));
        }
    }

    public APIRequest toAPIRequest() {
        String url = "/v4/achievements/%s/progress";
        // Passes itself as the third argument, so the quantities map travels with the request.
        return new APIRequest(HttpMethod.POST, String.format(
                Locale.ENGLISH,
                url,
                Config.GAME), this);
    }
}
