/*
 * Builds the v3 game-list call: the v2 request's constructor gets 0 and the caller's known games,
 * and this request object is sent as the body of a POST to the v3 path for Config.GAME.
 */
package com.renvifen.core.modules.home.api.v3.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.home.api.v2.GameVersion;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Locale;

/*
  Requests a list of games from the backend API.
 */
public class GameListRequest extends com.renvifen.core.modules.home.api.v2.requests.GameListRequest {
    private static final String ENDPOINT = "/v3/games/%s/list";

    public GameListRequest(ArrayList<GameVersion> existingGames) {
        super(0L, existingGames);
    }

    @Override
    public APIRequest toAPIRequest() {
        // Passing this as the body means the fields set up by the v2 constructor become the
        // payload.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
