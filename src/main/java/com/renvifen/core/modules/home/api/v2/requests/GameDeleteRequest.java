/*
 * Builds the DELETE request that removes one game for one user, with both ids placed in the URL
 * path and no body sent.
 */
package com.renvifen.core.modules.home.api.v2.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;

import java.util.Locale;

public class GameDeleteRequest extends APIRequestWrapper {
    /**
     * Argument 1 is the numeric user id and argument 2 the game id, so userId 42 with gameId "abc"
     * gives /v2/dice/users/42/games/abc.
     */
    private static final String ENDPOINT = "/v2/dice/users/%1$d/games/%2$s";
    private String gameId;
    private long userId;

    public GameDeleteRequest(long userId, String gameId) {
        this.gameId = gameId;
        this.userId = userId;
    }

    public String getGameId() {
        return gameId;
    }

    @SuppressWarnings("unused")
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, userId, gameId), null);
    }
}
