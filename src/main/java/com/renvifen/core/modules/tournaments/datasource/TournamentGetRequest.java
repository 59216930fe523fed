/*
 * Builds the GET request for a single tournament and sends it to the GAMES server affinity. The
 * path takes the lower-cased game name and the tournament id.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/tournaments/%s/%s";

    private String tournamentId;

    public TournamentGetRequest(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Only the path carries data, since no body object is passed. Locale.ENGLISH fixes the
        // formatting locale instead of using the device default.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME.toLowerString(), tournamentId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }

}
