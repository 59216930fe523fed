/*
 * Builds the PUT request that sends a report, already serialized as a JSON string, to the current
 * game's promo path.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3PromosPutRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromosPutRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/promos/%s/";

    /**
     * The string is stored and sent as the body without parsing, so the caller owns its format and
     * validity.
     */
    private String json;
    public V3PromosPutRequestDto(String json) {
        this.json = json;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Unlike the POST request, the body is a raw String rather than an object, and the path
        // carries no promo id.
        APIRequest request = new APIRequest(HttpMethod.PUT, String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game), json);
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
