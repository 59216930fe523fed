/*
 * Builds the GET request that fetches one game by id, routed to the games server.
 */
package com.renvifen.core.modules.game.api.v2;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class V2GameGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/dice/games/%s";

    private String gameId;

    public V2GameGetRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The request has no body. An id of "42" gives "/v2/dice/games/42".
        APIRequest r = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, ENDPOINT, gameId), null);
        r.setServerAffinity(ServerAffinity.GAMES);
        return r;
    }
}
