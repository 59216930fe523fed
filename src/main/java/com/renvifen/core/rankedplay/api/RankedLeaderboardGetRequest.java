/*
 * Builds a GET request for one season's ranked leaderboard, either a page of ranks or the entries
 * around one user. Only the fields marked with Expose are sent as request parameters; the season
 * key and the buddies-or-global choice go into the path instead.
 */
package com.renvifen.core.rankedplay.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class RankedLeaderboardGetRequest extends APIRequestWrapper {

    private final String seasonKey;
    /**
     * Left null by the around-user constructor, so only the fields that constructor sets go with
     * the request.
     */
    @Expose
    private Long start;
    @Expose
    private Long pageSize;
    @Expose
    private Long aroundUser;
    private final String buddyOrGlobal;

    public RankedLeaderboardGetRequest(String seasonKey, long start, long end,
                                       LeaderboardType leaderboardType) {
        this.start = start;
        // The range is inclusive, so start 1 and end 25 give a page size of 25; end below start
        // gives zero or less.
        this.pageSize = end - start + 1;
        this.seasonKey = seasonKey;
        // Any type other than GLOBAL selects the "buddies" leaderboard path segment.
        this.buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public RankedLeaderboardGetRequest(String seasonKey,
                                       long userId,
                                       LeaderboardType leaderboardType) {
        this.buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
        this.aroundUser = userId;
        this.seasonKey = seasonKey;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET,
                String.format(Locale.US,
                        "/v4/%s/ranked-play/me/seasons/%s/leaderboard/%s",
                        Config.GAME,
                        seasonKey,
                        buddyOrGlobal),
                        this);
    }
}
