/*
 * Builds a POST to the aid send endpoint for the configured game. Like the request post, its body
 * carries the exposed requestId and facebookUserIds, but ids can only be passed as varargs.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Aid send post request
 */
public class AidSendPostRequest extends APIRequestWrapper {
    private static final String TAG = AidSendPostRequest.class.getCanonicalName();

    private static final String ENDPOINT = "/v4/aid/%s/send";

    @Expose
    private String requestId;
    @Expose
    private String[] facebookUserIds;

    public AidSendPostRequest(String requestId, String... facebookUserIds) {
        this.requestId = requestId;
        // The varargs array is kept as given, and no ids gives an empty array.
        this.facebookUserIds = facebookUserIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
