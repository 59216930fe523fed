/*
 * Builds a GET for a season leaderboard, picking the global or buddies board from the leaderboard
 * type and paging with start and pageSize. The first constructor leaves aroundUser null. The
 * second sets it from its argument, and both cast the fetch size to int.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class DmsSeasonLeaderboardsGetRequest extends APIRequestWrapper {

    private String seasonKey;
    /**
     * GLOBAL maps to an empty segment, so the path ends in "leaderboard/". Every other type maps
     * to "buddies", giving ".../leaderboard/buddies".
     */
    private String buddyOrGlobal;

    /**
     * Boxed so that it can stay null when the first constructor is used.
     */
    @Expose private Long aroundUser;
    @Expose private long start;
    @Expose private int pageSize;

    public DmsSeasonLeaderboardsGetRequest(String seasonKey, long start, long fetchSize, LeaderboardType leaderboardType) {
        this.seasonKey = seasonKey;
        this.start = start;
        // The cast keeps only the low 32 bits. Sizes within int range pass through unchanged,
        // while larger values wrap.
        this.pageSize = (int)fetchSize;
        buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public DmsSeasonLeaderboardsGetRequest(String seasonKey, long aroundUser, long start, long fetchSize, LeaderboardType leaderboardType) {
        this.seasonKey = seasonKey;
        buddyOrGlobal = leaderboardType == LeaderboardType.GLOBAL ? "" : "buddies";
        this.aroundUser = aroundUser;
        this.start = start;
        this.pageSize = (int)fetchSize;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET,
                String.format(Locale.US, "/v4/%s/dms/me/seasons/%s/leaderboard/%s", Config.GAME.toLowerString(), seasonKey, buddyOrGlobal),
                this);
    }
}
