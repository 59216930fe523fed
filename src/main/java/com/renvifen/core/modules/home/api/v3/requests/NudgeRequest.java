/*
 * Wraps a bodiless POST to the v3 nudge endpoint for one game, formatting the path with
 * Config.GAME first and the stored game id second.
 */
package com.renvifen.core.modules.home.api.v3.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class NudgeRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/nudge/%1$s/%2$s";
    private String gameId;

    public NudgeRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME, gameId), null);
    }
}
