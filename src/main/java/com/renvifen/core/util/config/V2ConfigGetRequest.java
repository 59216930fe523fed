/*
 * Replaces the parent's path with /v2/<game>/config/settings. ConfigManager creates this subclass,
 * so its isRunning check looks for running requests of this class.
 */
package com.renvifen.core.util.config;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V2ConfigGetRequest extends ConfigGetRequest {

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v2/%s/config/settings", Config.GAME));
    }
}
