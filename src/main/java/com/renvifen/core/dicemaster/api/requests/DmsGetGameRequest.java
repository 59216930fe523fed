/*
 * Builds a GET for the current game in one tower, with the tower id in the path and no body
 * object, and marks it with RequestMode.HIGH.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;

public class DmsGetGameRequest extends APIRequestWrapper {

    public DmsGetGameRequest(String towerId) {
        this.towerId = towerId;
    }

    private String towerId;

    @Override
    public APIRequest toAPIRequest() {
        // Uses the two-argument APIRequest constructor because there are no body fields to send.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format("/v4/dice/dms/me/towers/%s/game", towerId));
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
