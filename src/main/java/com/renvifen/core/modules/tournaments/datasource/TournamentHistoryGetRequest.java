/*
 * Builds the GET request for the player's tournament history in the configured game and routes it
 * to the GAMES server affinity. The path takes only the lower-cased game name, and no body object
 * is passed.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentHistoryGetRequest extends APIRequestWrapper {
    public static final String ENDPOINT = "/v3/tournaments/%s/history";

    @Override
    public APIRequest toAPIRequest() {
        // Locale.ENGLISH keeps the path formatting the same whatever the device locale.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME.toLowerString()));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
