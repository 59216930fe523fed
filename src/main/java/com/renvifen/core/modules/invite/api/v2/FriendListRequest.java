/*
 * Builds a GET for one user's friend list. The user id is formatted into the path, the configured
 * game name is carried as an exposed field, and the request is routed with the USERS server
 * affinity.
 */
package com.renvifen.core.modules.invite.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class FriendListRequest extends APIRequestWrapper
{
	@Expose
	private String game = Config.GAME.toLowerString();

	private long userId;

	private static final String ENDPOINT = "/v2/users/%d/friends/";

	public FriendListRequest(long userId)
	{
		this.userId = userId;
	}

	@Override
	public APIRequest toAPIRequest()
	{
		// Locale.US keeps %d in ASCII digits, so userId 42 gives /v2/users/42/friends/.
		APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US,
				ENDPOINT,
				userId), this);
		request.setServerAffinity(ServerAffinity.USERS);
		return request;
	}
}
