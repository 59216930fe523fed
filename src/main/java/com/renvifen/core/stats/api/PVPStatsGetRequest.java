/*
 * Builds a GET request for head-to-head dice statistics between a user and an opponent.
 */
package com.renvifen.core.stats.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

public class PVPStatsGetRequest extends APIRequestWrapper {
    private String userId;
    private String opponentId;

    public PVPStatsGetRequest(final long userId, final long opponentId) {
        this.userId = String.valueOf(userId);
        this.opponentId = String.valueOf(opponentId);
    }

    @Override
    public APIRequest toAPIRequest() {
        // Both ids are filled into the path as decimal strings. For userId 42 and opponentId 7 the
        // path is "/pvpstatistics/dice/42/7".
        return new APIRequest(HttpMethod.GET, "/pvpstatistics/dice/{userId}/{opponentId}".replace("{userId}", userId).replace("{opponentId}", opponentId));
    }
}
