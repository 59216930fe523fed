/*
 * Builds a GET request with no body for one game, whose path is formed from Config.GAME and the
 * game id given at construction.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GameGetRequest extends APIRequestWrapper {
    private static final String
        ENDPOINT = "/v3/games/%1$s/%2$s";
    private String gameId;

    public GameGetRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(
            HttpMethod.GET,
            String.format(Locale.US, ENDPOINT, Config.GAME, gameId),
            null);
    }
}
