/*
 * Describes a GET for the configured game's achievements, with no body and the games server
 * affinity.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4AchievementGetRequestDto extends APIRequestWrapper {
    private static final String ENDPOINT = "/v4/achievements/%s";
    private static final String TAG = V4AchievementGetRequestDto.class.getCanonicalName();

    @Override
    public APIRequest toAPIRequest() {
        // Unlike the POST requests here, no body object is passed, because the path alone names
        // what is fetched.
        APIRequest req = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME));
        req.setServerAffinity(ServerAffinity.GAMES);
        return req;
    }

}
