/*
 * Builds a bodiless DELETE call that removes one game of one user, with both ids placed into the
 * path.
 */
package com.renvifen.core.home.api.v2.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class GameDeleteRequest extends APIRequestWrapper {

    private String gameId;
    private long userId;
    public GameDeleteRequest(long userId, String gameId) {
        super();
        this.gameId = gameId;
        this.userId = userId;
    }

    @Override public APIRequest toAPIRequest() {
        // Locale.US keeps the digits of the %d user id ASCII whatever the device locale.
        return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, "/v2/dice/users/%1$d/games/%2$s",
                userId, gameId), null);
    }
}
