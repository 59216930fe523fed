/*
 * Describes a GET of a season's tagged leaderboard, either as a start/end range or centred on one
 * user, globally or among buddies. The exposed fields are serialized as request data, while
 * buddyOrGlobal only shapes the URL path.
 */
package com.renvifen.core.biggestwinner.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BiggestWinnerLeaderboardGetRequest extends APIRequestWrapper {

	@Expose
	private List<String> tags;

	@Expose
	private long start;

	@Expose
	private long end;

	/**
	 * Stays -1 when the range constructor is used; only the around-user constructor replaces it.
	 */
	@Expose
	private long aroundUser = -1;

	private String buddyOrGlobal;

	public BiggestWinnerLeaderboardGetRequest(String seasonId, long start, long end, LeaderboardType type) {
		this.start = start;
		this.end = end;

        // The season id is sent as the only tag, which selects that season's leaderboard.
        this.tags = Collections.singletonList(seasonId);

        // GLOBAL gives an empty segment, so the path ends in a bare "/"; any other type, including
        // null, gives "buddies".
        this.buddyOrGlobal = type == LeaderboardType.GLOBAL ? "" : "buddies";
	}

	/**
	 * Around-user form: start and end keep their default of 0, and the server centres results on
	 * the given user.
	 */
	public BiggestWinnerLeaderboardGetRequest(String seasonId, long user, LeaderboardType type) {
        this.buddyOrGlobal = type == LeaderboardType.GLOBAL ? "" : "buddies";
        this.tags = Collections.singletonList(seasonId);
		this.aroundUser = user;
	}

	@Override
	public APIRequest toAPIRequest() {
		APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/taggedleaderboards/%s/%s", Config.GAME, buddyOrGlobal), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
	}
}
