/*
 * Builds the bodyless GET request for the current game's promo inbox, routed with games server
 * affinity.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3PromosGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromosGetRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/promos/%s/inbox/";

    public V3PromosGetRequestDto() {

    }

    @Override
    public APIRequest toAPIRequest() {
        // The game segment is read from the GameContext singleton's API object each time
        // toAPIRequest runs, so that context must already be set up; the result looks like
        // /v3/promos/<game>/inbox/.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game), null);
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
