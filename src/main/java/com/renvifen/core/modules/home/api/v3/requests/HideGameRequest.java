/*
 * Wraps a bodiless DELETE that hides one game. Both constructors store only the game id.
 * toAPIRequest fills the endpoint with Config.GAME and then that id.
 */
package com.renvifen.core.modules.home.api.v3.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Request to hide a game from the user
 */
public class HideGameRequest extends APIRequestWrapper {
    /**
     * The positional slots are %1$s for Config.GAME and %2$s for the game id, so the argument
     * order in toAPIRequest must match them.
     */
    private static final String ENDPOINT = "/v3/games/%1$s/%2$s";
    private String gameId;

    public HideGameRequest(GenericGameSummary game) {
        gameId = game.getGameId();
    }

    public HideGameRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, Config.GAME, gameId), null);
    }
}
