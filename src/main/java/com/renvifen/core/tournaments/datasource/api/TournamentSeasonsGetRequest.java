/*
 * Builds a parameterless GET for the current player's tournament seasons in the configured game.
 * The lower-case game name sits right after the version segment.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentSeasonsGetRequest extends APIRequestWrapper {
    public TournamentSeasonsGetRequest() {
        super();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v4/%s/tournaments/me/seasons", Config.GAME.toLowerString()));
    }
}
