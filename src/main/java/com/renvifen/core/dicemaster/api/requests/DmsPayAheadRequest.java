/*
 * Builds a POST for a tower's pay-ahead action, sending the game id in the body while the tower id
 * fills the path. The request is marked with RequestMode.HIGH.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;

public class DmsPayAheadRequest extends APIRequestWrapper {

    private String towerId;
    @Expose private String gameId;

    public DmsPayAheadRequest(String towerId, String gameId) {
        this.towerId = towerId;
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format("/v4/dice/dms/me/towers/%s/game/pay-ahead", towerId),
                this);
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
