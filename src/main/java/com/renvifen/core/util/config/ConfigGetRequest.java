/*
 * Builds a GET request for the /v3/config/ path followed by Config.GAME, formatted with Locale.US
 * so the path text doesn't vary with the device locale.
 */
package com.renvifen.core.util.config;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class ConfigGetRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v3/config/%s", Config.GAME));
    }
}
