/*
 * Builds a GET request for the full achievement manifest of the game named in Config.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4AchievementsManifestGetRequest extends APIRequestWrapper {
    @SuppressWarnings("unused")
    private static final String TAG = V4AchievementsManifestGetRequest.class.getCanonicalName();

    @Override
    public APIRequest toAPIRequest() {
        // No filter string is passed, so unlike the GoogleId request, nothing narrows the
        // manifest.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/achievements/%s/manifest", Config.GAME));
    }
}
