/*
 * Builds a GET request for an XP leaderboard, either a range of ranks or the ranks around one
 * user, on the global board or the buddies board. The chosen constructor decides which of start,
 * end and aroundUser carry values. toAPIRequest turns the board choice into the path and passes
 * the object itself along with the request.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AchievementLeaderboardGetRequest extends APIRequestWrapper {

    public static String TAG = AchievementLeaderboardGetRequest.class.getCanonicalName();

    @Expose
    private long start;

    @Expose
    private long end;

    @Expose
    private Long aroundUser;

    private String buddyOrGlobal;


    /*
    Requests the leaders in the given range of the global or buddies leaderboard
     */
    public AchievementLeaderboardGetRequest(long start, long end, LeaderboardType buddyOrGlobal) {
        this.start = start;
        this.end = end;
        // GLOBAL gives an empty infix and the path /v4/xp/<GAME>/leaderboard; any other type gives
        // /v4/xp/<GAME>/buddiesleaderboard.
        this.buddyOrGlobal = buddyOrGlobal == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    /*
    Requests the leaders surrounding a specific user in the global or buddies leaderboard
     */
    public AchievementLeaderboardGetRequest(long aroundUser, LeaderboardType buddyOrGlobal){
        // start and end stay 0 here, while aroundUser is null only when the range constructor is
        // used.
        this.buddyOrGlobal = buddyOrGlobal == LeaderboardType.GLOBAL ? "" : "buddies";
        this.aroundUser = aroundUser;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/xp/%s/%sleaderboard", Config.GAME, this.buddyOrGlobal), this);
    }
}
