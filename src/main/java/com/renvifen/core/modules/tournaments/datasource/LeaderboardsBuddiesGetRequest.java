/*
 * Builds the GET request for one tournament's buddies leaderboard and routes it to the GAMES
 * server affinity. The path takes the lower-cased game name from Config.GAME and the given
 * tournament id. No body object is passed, so only the path carries data.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LeaderboardsBuddiesGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/leaderboards/%s/%s/buddies";

    private String tournamentId;

    public LeaderboardsBuddiesGetRequest(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET,
                String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), tournamentId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
