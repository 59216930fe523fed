/*
 * Builds a bodiless GET request for the current game's community event list, with the game segment
 * taken from Config.GAME.
 */
package com.renvifen.core.community.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class CommunityEventsGetRequest extends APIRequestWrapper {
    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/%s/community-events", Config.GAME), null);
    }
}
