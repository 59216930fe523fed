/*
 * Builds the POST request for a user's game list. The user id goes into the path, and the request
 * object itself is passed as the body, carrying the versions of games the caller already holds.
 */
package com.renvifen.core.modules.home.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.home.api.v2.GameVersion;

import java.util.ArrayList;
import java.util.Locale;

public class GameListRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/users/%d/games/";
    @Expose private ArrayList<GameVersion> existingGames = new ArrayList<GameVersion>();
    private long userId;

    public GameListRequest(long userId, ArrayList<GameVersion> existingGames) {
        this.userId = userId;
        // The list is stored as given, not copied, so addExistingGame and later changes by the
        // caller act on the same list.
        this.existingGames = existingGames;
    }

    public long getUserId() {
        return userId;
    }

    @SuppressWarnings("unused")
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @SuppressWarnings("unused")
    public ArrayList<GameVersion> getExistingGames() {
        return existingGames;
    }

    public void setExistingGames(ArrayList<GameVersion> existingGames) {
        this.existingGames = existingGames;
    }

    @SuppressWarnings("unused")
    public void addExistingGame(GameVersion existingGame) {
        this.existingGames.add(existingGame);
    }

    @Override public APIRequest toAPIRequest() {
        // With userId 7 the path is /v2/dice/users/7/games/.
        return new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, userId), this);
    }
}
