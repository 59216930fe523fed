/*
 * Builds the GET request for a tournament's global leaderboard, optionally bounded by start and
 * end, and routes it to the GAMES server affinity. The object itself is handed to APIRequest, so
 * its @Expose fields start, end and initialLoad travel with it. tournamentId has no @Expose and
 * only fills the path.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LeaderboardsGlobalGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/leaderboards/%s/%s";

    @Expose
    private Long start;

    @Expose
    private Long end;

    @Expose
    private int initialLoad;

    private String tournamentId;

    public LeaderboardsGlobalGetRequest(String tournamentId, Long start, Long end) {
        this.tournamentId = tournamentId;
        this.start = start;
        this.end = end;
        // initialLoad becomes 2 only when both bounds are null, as in new
        // LeaderboardsGlobalGetRequest("t1", null, null). If either bound is given, initialLoad
        // keeps the int default 0.
        if (start == null && end == null) {
            initialLoad = 2;
        }
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET,
                String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), tournamentId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
