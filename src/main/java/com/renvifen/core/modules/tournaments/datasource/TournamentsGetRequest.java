/*
 * Builds the GET request that lists tournaments for the configured game and routes it to the GAMES
 * server affinity. String.format fills the path with Config.GAME's toString value, and no body
 * object is passed.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentsGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/tournaments/%s";

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
