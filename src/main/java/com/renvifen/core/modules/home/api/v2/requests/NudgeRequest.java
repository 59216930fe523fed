/*
 * Builds the POST request that nudges the other side of one game, with the game id in the path, no
 * body, and the GAMES server affinity.
 */
package com.renvifen.core.modules.home.api.v2.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

/**
 * Request to nudge an opponent in a game.
 */
public class NudgeRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/games/%s/nudges";
    private String gameId;

    public NudgeRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, gameId), null);
        // The affinity is set on each newly built request, so every call to toAPIRequest returns a
        // request carrying it.
        apiRequest.setServerAffinity(ServerAffinity.GAMES);
        return apiRequest;
    }
}
