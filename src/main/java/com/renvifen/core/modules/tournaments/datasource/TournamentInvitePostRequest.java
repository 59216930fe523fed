/*
 * Builds the POST request that invites users to a tournament and routes it to the GAMES server
 * affinity. The object itself is handed to APIRequest, so the @Expose userIds list travels with
 * it. tournamentId lacks @Expose and only fills the path.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class TournamentInvitePostRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/tournaments/%s/%s/invite";

    @Expose
    private List<Long> userIds;

    private String tournamentId;

    /**
     * The list is stored as given, not copied, so caller changes made before toAPIRequest runs
     * show up in the request.
     */
    public TournamentInvitePostRequest(List<Long> userIds, String tournamentId) {
        this.userIds = userIds;
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST,
                String.format(Locale.ENGLISH, ENDPOINT, Config.GAME.toLowerString(), tournamentId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
