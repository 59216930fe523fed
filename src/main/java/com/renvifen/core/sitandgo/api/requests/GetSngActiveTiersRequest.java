/*
 * Builds a GET request for the current user's tiers, using the game's lowercased name in the path
 * and setting RequestMode.HIGH. The class holds no fields, so every call builds the same path.
 */
package com.renvifen.core.sitandgo.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetSngActiveTiersRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v4/sit-and-go/%s/me/tiers", Config.GAME.toLowerString()));
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
