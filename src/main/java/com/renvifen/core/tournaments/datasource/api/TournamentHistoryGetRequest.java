/*
 * Builds a parameterless GET for the tournament history of the configured game. The path depends
 * only on Config.GAME, so every instance yields the same request.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentHistoryGetRequest extends APIRequestWrapper {
    public TournamentHistoryGetRequest() {
        super();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v4/tournaments/%s/history", Config.GAME.toLowerString()));
    }
}
