/*
 * Builds a bodiless GET request for the configured game's buddies list, routed with USERS server
 * affinity.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetBuddiesRequest extends APIRequestWrapper {
    private final static String ENDPOINT = "/v3/buddies/%s";


    @Override
    public APIRequest toAPIRequest() {
        // The payload is null because this wrapper has no fields to send. The path has no trailing
        // slash, unlike the invite endpoints.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), null);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
