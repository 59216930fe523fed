/*
 * Builds a GET for one page of a leaderboard, chosen either by rank range or around a user, for
 * either the global or the buddies list. The id and list kind go into the path, and the exposed
 * fields travel with the request object handed to APIRequest.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LeaderboardsGetRequest extends APIRequestWrapper {
    /**
     * Not exposed, because it is only used as a path segment.
     */
    private String leaderboardId;
    @Expose
    private long start;
    @Expose
    private long end;
    @Expose
    private int initialLoad;
    @Expose
    private int pageSize;
    @Expose
    private Long aroundUser;
    private String buddyOrGlobal;

    public LeaderboardsGetRequest(String leaderboardKey, long start, long end, LeaderboardType leaderboardType) {
        this.leaderboardId = leaderboardKey;
        this.start = start;
        this.end = end;
        this.initialLoad = 0;
        // The range is inclusive, so start 0 and end 9 give a page size of 10. The cast truncates
        // values beyond int range.
        this.pageSize = (int) (end - start + 1);
        // GLOBAL leaves the last path segment empty, so the path ends in a slash. Every other type
        // selects "buddies".
        this.buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public LeaderboardsGetRequest(String leaderboardKey, long aroundUser, LeaderboardType leaderboardType) {
        this.leaderboardId = leaderboardKey;
        this.buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
        this.aroundUser = aroundUser;
        this.initialLoad = 0;
    }
    
    @Override
    public APIRequest toAPIRequest() {
        // Passes this object as the third argument so that its exposed fields go with the request.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v3/leaderboards/%s/%s/%s", Config.GAME.toLowerString(), leaderboardId, buddyOrGlobal), this);
    }
}
