/*
 * Builds the POST that redeems an offer code, with this object itself as the request body.
 */
package com.renvifen.jarcore.offers.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;

public class V2OfferPostRequestDto extends APIRequestWrapper {

    private final static String ENDPOINT = "/v2/offers";

    @Expose private String code;

    public V2OfferPostRequestDto(String offerCode) {
        code = offerCode;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest("post", ENDPOINT, this);
        // The body is this object, whose only @Expose field is code; the call is pinned to the
        // USERS server affinity.
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
