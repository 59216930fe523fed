/*
 * Builds a bodiless POST that sends a nudge for one game, with the game id inserted into the path
 * as given and no user id involved.
 */
package com.renvifen.core.home.api.v2.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class NudgeRequest extends APIRequestWrapper {
    private String gameId;

    public NudgeRequest(String gameId) {
        super();
        this.gameId = gameId;
    }

    @Override public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v2/dice/games/%s/nudges", this.gameId), null);
    }
}
