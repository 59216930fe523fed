/*
 * Builds the GET request for the current game's achievements at /v4/achievements/<GAME>.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4AchievementGetRequestDto extends APIRequestWrapper {

    private static final String TAG = V4AchievementGetRequestDto.class.getCanonicalName();

    public APIRequest toAPIRequest() {
        String url = "/v4/achievements/%s";
        // Unlike the POST requests, no payload object is passed, only the method and path.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US,url, Config.GAME));
    }
}
