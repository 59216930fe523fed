/*
 * Builds the bodyless GET request for one promo by id, routed with games server affinity.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3PromoGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromoGetRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/promos/%s/%d/";

    private int promoId;


    public V3PromoGetRequestDto(int promoId) {
        this.promoId = promoId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The path takes the lower-case game name from Config.GAME and then the id, so with
        // promoId 42 it becomes /v3/promos/<game>/42/. Locale.US keeps %d in ASCII digits on any
        // device locale.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), promoId), null);
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
