/*
 * Builds a GET to the aid inbox endpoint for the configured game. It has no exposed fields and
 * passes null as the body.
 */
package com.renvifen.core.social.aid.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Aid inbox get request
 */
public class AidInboxGetRequest extends APIRequestWrapper {
    private static final String TAG = AidInboxGetRequest.class.getCanonicalName();

    private static final String ENDPOINT = "/v4/aid/%s/inbox";

    public AidInboxGetRequest() {

    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), null);
    }
}
