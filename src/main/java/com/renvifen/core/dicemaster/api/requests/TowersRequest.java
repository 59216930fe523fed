/*
 * Builds a body-less GET for the player's tower list at a fixed path, marked with
 * RequestMode.HIGH.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;

public class TowersRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, "/v4/dice/dms/me/towers");
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
