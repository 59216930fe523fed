/*
 * Builds a POST that invites a list of users to one tournament. The tournament id goes into the
 * path, while the exposed user id list travels in the request object passed to APIRequest.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class TournamentInvitePostRequest extends APIRequestWrapper {
    @Expose
    private List<Long> userIds;

    private String tournamentId;

    public TournamentInvitePostRequest(List<Long> userIds, String tournamentId) {
        super();
        // Keeps the caller's list reference, so later changes to that list are seen through this
        // field.
        this.userIds = userIds;
        this.tournamentId = tournamentId;
    }
    
    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, "/v3/tournaments/%s/%s/invite", Config.GAME.toLowerString(), tournamentId), this);
    }
    
}
