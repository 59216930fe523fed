/*
 * Builds the POST that asks the server to force one promo. The object passes itself as the request
 * body, so its own fields form the payload.
 */
package com.renvifen.core.modules.promo.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3PromosPostRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromosPostRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/promos/%s/";

    @Expose
    private int requestType = 1; //1 for force promo

    @Expose
    private int promoId;

    public V3PromosPostRequestDto(int promoId) {
        this.promoId = promoId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // This is the same path as the PUT report request; only the method and body differ.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game), this);
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
