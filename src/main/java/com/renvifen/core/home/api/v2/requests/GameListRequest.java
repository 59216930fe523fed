/*
 * Builds a POST to the user's game list path and sends the request object itself as the body, so
 * the server receives the client's known game versions.
 */
package com.renvifen.core.home.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.home.api.v2.GameVersion;

import java.util.ArrayList;
import java.util.Locale;

public class GameListRequest extends APIRequestWrapper {

    @Expose
    private ArrayList<GameVersion> existingGames;
    private long userId;

    public GameListRequest(long userId, ArrayList<GameVersion> existingGames) {
        super();
        this.existingGames = new ArrayList<GameVersion>();
        this.userId = userId;
        this.existingGames = existingGames;
    }

    @Override public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, "/v2/dice/users/%d/games/", userId), this);
    }
}
