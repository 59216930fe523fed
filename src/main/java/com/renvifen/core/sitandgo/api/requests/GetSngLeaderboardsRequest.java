/*
 * Builds a GET request for one room's leaderboard, from either the global board or the buddies
 * board. One constructor asks for a range from start to end, and the other asks for a window
 * around one user. The request object passes itself to APIRequest as the third argument; start,
 * end and aroundUser carry @Expose, while roomId and the board choice go into the path.
 */
package com.renvifen.core.sitandgo.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetSngLeaderboardsRequest extends APIRequestWrapper {

    public static String TAG = GetSngLeaderboardsRequest.class.getCanonicalName();

    @Expose private long start;
    @Expose private long end;
    private String roomId;
    private String buddyOrGlobal;
    @Expose private Long aroundUser;


    public GetSngLeaderboardsRequest(String sngRoomId, long start, long end, LeaderboardType type) {
        super();
        this.start = start;
        this.end = end;
        this.roomId = sngRoomId;
        // GLOBAL gives an empty last segment, so the path ends in "leaderboard/"; any other type,
        // including null, gives "buddies".
        this.buddyOrGlobal = (type == LeaderboardType.GLOBAL) ? "" : "buddies";
    }

    public GetSngLeaderboardsRequest(String sngRoomId, long userId, LeaderboardType type)
    {
        super();
        this.buddyOrGlobal = (type == LeaderboardType.GLOBAL) ? "" : "buddies";
        this.roomId = sngRoomId;
        // aroundUser is a boxed Long, so it stays null in the range constructor, while start and
        // end stay 0 in this one.
        this.aroundUser = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Example: room "abc" on the buddies board gives
        // "/v4/sit-and-go/<game>/abc/leaderboard/buddies", with Config.GAME formatted as it is and
        // roomId used unchanged.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/sit-and-go/%s/%s/leaderboard/%s", Config.GAME, roomId, buddyOrGlobal), this);
    }

}
