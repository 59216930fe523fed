/*
 * Builds a bodyless GET request for the current game's buddies.
 */
package com.renvifen.core.invite.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetBuddiesRequest extends APIRequestWrapper {

    private final static String ENDPOINT = "/v3/buddies/%s";

    @Override
    public APIRequest toAPIRequest() {
        // %s inserts Config.GAME's string form into the path; the request body is null.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), null);
    }
}
