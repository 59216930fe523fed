/*
 * Builds a GET request for stats of one or more users, for the game set in Config.
 */
package com.renvifen.core.stats.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

public class StatsGetRequest extends APIRequestWrapper {
	private String userIds;

	/**
	 * Joins the ids with commas: 5, 9 and 12 give "5,9,12". With no ids userIds is empty.
	 */
	public StatsGetRequest(long... ids) {
		// Build the list of 1 or more IDs that we want the stats for
		StringBuilder builder = new StringBuilder();
		for (long userId: ids) {
			// An empty builder marks the first id. Every long appends at least one character, so
			// later ids always get a comma.
			if (builder.length()==0) {
				builder.append(userId);
			} else {
				builder.append(",");
				builder.append(userId);
			}
		}
		userIds = builder.toString();
	}

	@Override
	public APIRequest toAPIRequest() {
		return new APIRequest(HttpMethod.GET, "/v4/{game}/stats/{userIds}".replace("{game}", Config.GAME.toLowerString()).replace("{userIds}", userIds));
	}
}
