/*
 * Builds the GET request for the current game's offer wall inbox, routed to the games server.
 * Locale.ENGLISH keeps the formatted path independent of the device locale; for a game id "abc"
 * the path is /v3/offerwall/abc/inbox.
 */
package com.renvifen.core.ads.offerwall;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3OfferwallGetInboxRequestDto extends APIRequestWrapper {

    private final static String TAG = V3OfferwallGetInboxRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v3/offerwall/%s/inbox";

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest("get", String.format(Locale.ENGLISH, ENDPOINT, Config.GAME));
        apiRequest.setServerAffinity(ServerAffinity.GAMES);
        return apiRequest;
    }
}
