/*
 * Describes the install-tracking call: a POST to /v3/installs/ followed by the configured game,
 * with this object as the body.
 */
package com.renvifen.core.util.analytics.controllers;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TrackInstallCreateRequest extends APIRequestWrapper {

    @Expose
    private Enums.Games game = Config.GAME;

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v3/installs/%s", Config.GAME), this);
    }

}
