/*
 * Builds a GET for a single tournament by id. The lower-case game name and the id become path
 * segments.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentGetRequest extends APIRequestWrapper {
    private String tournamentId;

    public TournamentGetRequest(String tournamentId) {
        super();
        this.tournamentId = tournamentId;
    }
    
    @Override
    public APIRequest toAPIRequest() {
        // Only the path is given, with no request object, unlike the requests here that carry
        // exposed fields.
        return new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v4/tournaments/%s/%s", Config.GAME.toLowerString(), tournamentId));
    }
}
