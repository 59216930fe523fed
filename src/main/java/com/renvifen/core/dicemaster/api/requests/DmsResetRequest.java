/*
 * Builds the request that resets a tower game's expiration: a high-priority POST to the games
 * server, with the tower id in the path and the game id and position flag as the body.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

public class DmsResetRequest extends APIRequestWrapper {
	private String towerId;

	@Expose private String gameId;
	@Expose private boolean maintainPosition;

	public DmsResetRequest(String towerId, String gameId, boolean maintainPosition) {
		this.towerId = towerId;
		this.gameId = gameId;
		this.maintainPosition = maintainPosition;
	}

	@Override
	public APIRequest toAPIRequest() {
		// The wrapper passes itself as the body, and towerId goes into the path; for example "t1"
		// gives /v4/dice/dms/me/towers/t1/game/reset-expiration.
		APIRequest request = new APIRequest(HttpMethod.POST, String.format("/v4/dice/dms/me/towers/%s/game/reset-expiration", towerId), this);
		request.setServerAffinity(ServerAffinity.GAMES);
		request.setRequestMode(RequestMode.HIGH);
		return request;
	}
}
