/*
 * Builds the GET request for one community event's leaderboard, either by a start/end range or
 * around a given user. It chooses the buddies or global board at construction.
 */
package com.renvifen.core.community.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class CommunityEventLeaderboardGetRequest extends APIRequestWrapper {
    public static String TAG = CommunityEventLeaderboardGetRequest.class.getCanonicalName();

    //region Fields

    @Expose
    private long start;

    @Expose
    private long end;

    /**
     * Boxed so it stays null when the range constructor is used. Likewise, start and end stay 0
     * when the around-user constructor is used.
     */
    @Expose
    private Long aroundUser;

    private String eventKey;

    private String buddyOrGlobal;

    //endregion

    //region Constructors

    public CommunityEventLeaderboardGetRequest(long start, long end, String eventKey, LeaderboardType buddyOrGlobal) {
        super();
        this.start = start;
        this.end = end;
        this.eventKey = eventKey;
        // Only GLOBAL maps to an empty segment. Any other value, null included, selects "buddies".
        this.buddyOrGlobal = buddyOrGlobal == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public CommunityEventLeaderboardGetRequest(long aroundUser, String eventKey, LeaderboardType buddyOrGlobal) {
        super();
        this.aroundUser = aroundUser;
        this.eventKey = eventKey;
        this.buddyOrGlobal = buddyOrGlobal == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    //endregion

    //region APIRequestWrapper

    @Override
    public APIRequest toAPIRequest() {
        // The request object itself is passed as the third argument. For example, eventKey "e1"
        // with GLOBAL gives "/v4/<game>/community-events/e1/leaderboard/", keeping the trailing
        // slash.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/%s/community-events/%s/leaderboard/%s", Config.GAME, eventKey, buddyOrGlobal), this);
    }

    //endregion
}
