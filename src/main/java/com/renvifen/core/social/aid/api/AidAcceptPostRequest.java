/*
 * Builds a POST to the aid accept endpoint for the configured game. The request object itself is
 * passed as the body, so its exposed requestIds field is what gets sent.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Aid accept post request
 */
public class AidAcceptPostRequest extends APIRequestWrapper {
    private static final String TAG = AidAcceptPostRequest.class.getCanonicalName();

    /**
     * Locale.US keeps the String.format output fixed; the %s is filled with Config.GAME.
     */
    private static final String ENDPOINT = "/v4/aid/%s/accept";

    @Expose
    private String[] requestIds;

    /**
     * Aid accept post request
     *
     * @param requestIds ids of the requests to accept
     */
    public AidAcceptPostRequest(String... requestIds) {
        // The varargs array is stored as given. Calling with no ids yields an empty array.
        this.requestIds = requestIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
