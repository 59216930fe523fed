/*
 * Builds a GET request for one user's stats on the v2 dice stats endpoint. The id goes out as a
 * "userIds=" value, for example "userIds=42", and the request is pinned to the GAMES server
 * affinity.
 */
package com.renvifen.core.modules.stats.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;

public class V2StatsGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/stats/";
    @Expose
    private long userIds;

    public V2StatsGetRequest(long userId) {
        userIds = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest req = new APIRequest(HttpMethod.GET, ENDPOINT, "userIds=" + userIds);
        req.setServerAffinity(ServerAffinity.GAMES);
        return req;
    }
}
