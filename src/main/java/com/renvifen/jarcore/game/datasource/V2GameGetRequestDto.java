/*
 * Describes the GET request that fetches one dice game by its id.
 */
package com.renvifen.jarcore.game.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;

import java.util.Locale;

public class V2GameGetRequestDto extends APIRequestWrapper {


    private static final String ENDPOINT = "/v2/dice/games/%s";
    private String gameId;


    public V2GameGetRequestDto(String gameId) {
        this.gameId = gameId;
    }

    public APIRequest toAPIRequest() {
        // GET with no body; Locale.US keeps the path independent of the device locale, gameId
        // "abc" gives "/v2/dice/games/abc", and a null id formats as "/v2/dice/games/null".
        return new APIRequest("get", String.format(Locale.US, ENDPOINT, gameId), null);
    }
}
