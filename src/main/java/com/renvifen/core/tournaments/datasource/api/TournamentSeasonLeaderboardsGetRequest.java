/*
 * Builds a GET for a page of a tournament season leaderboard, starting either from a rank or
 * around a user, for the global or buddies list. The season key and list kind form the path, and
 * the exposed paging fields go along with the request object.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentSeasonLeaderboardsGetRequest extends APIRequestWrapper {

    private String seasonKey;
    private String buddyOrGlobal;
    @Expose
    private Long aroundUser;
    @Expose
    private long start;
    @Expose
    private long end;
    @Expose
    private int pageSize;
    @Expose
    private int initialLoad;

    public TournamentSeasonLeaderboardsGetRequest(String seasonKey, long start, long fetchSize, LeaderboardType leaderboardType) {
        super();
        this.seasonKey = seasonKey;
        this.start = start;
        // Here end is start plus the fetch size, so start 20 and fetch size 10 give end 30 and
        // page size 10. LeaderboardsGetRequest, which treats end as inclusive, would give a page
        // size of 11 for the same start and end.
        this.end = start + fetchSize;
        this.initialLoad = 0;
        // The cast truncates sizes beyond int range.
        this.pageSize = (int) fetchSize;
        this.buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public TournamentSeasonLeaderboardsGetRequest(String seasonKey, long aroundUser, long start, long fetchSize, LeaderboardType leaderboardType) {
        super();
        this.seasonKey = seasonKey;
        this.buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
        this.aroundUser = aroundUser;
        this.start = start;
        this.pageSize = (int) fetchSize;
        this.initialLoad = 0;
    }

    @Override
    public APIRequest toAPIRequest() {
        // For GLOBAL, the empty buddyOrGlobal leaves a trailing slash on the path.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/%s/tournaments/me/seasons/%s/leaderboard/%s", Config.GAME.toLowerString(), this.seasonKey, buddyOrGlobal), this);
    }

}
