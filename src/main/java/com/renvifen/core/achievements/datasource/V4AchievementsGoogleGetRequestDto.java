/*
 * Builds a GET request for the current game's achievement manifest, narrowed by a filter string.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4AchievementsGoogleGetRequestDto extends APIRequestWrapper {
    @SuppressWarnings("unused")
    private static final String TAG = V4AchievementGetRequestDto.class.getCanonicalName();

    @Override
    public APIRequest toAPIRequest() {
        // Same manifest path as the unfiltered request, with Config.GAME substituted. The extra
        // argument asks for entries whose metadata contains GoogleId.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/achievements/%s/manifest", Config.GAME), "filters[0].MetadataContains=GoogleId");
    }
}
