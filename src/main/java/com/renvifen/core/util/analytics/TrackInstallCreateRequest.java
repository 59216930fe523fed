/*
 * Builds the POST request that registers an install for the current game, with Config.GAME filled
 * into the endpoint path and also kept in the exposed game field of the request object, which is
 * passed as the request's payload.
 */
package com.renvifen.core.util.analytics;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TrackInstallCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/installs/%s";

    @Expose
    private Enums.Games game = Config.GAME;

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path independent of the device locale; the request is
        // routed to the GAMES server affinity.
        APIRequest request = new APIRequest("post", String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
