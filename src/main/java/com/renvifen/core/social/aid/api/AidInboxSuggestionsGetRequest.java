/*
 * Builds a GET to the aid suggestions endpoint for the configured game. The request object is
 * passed along so that its exposed includeInvitableSuggestions flag can go with it.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Aid suggestions get request.
 */
public class AidInboxSuggestionsGetRequest extends APIRequestWrapper {
    private static final String TAG = AidInboxSuggestionsGetRequest.class.getCanonicalName();

    private static final String ENDPOINT = "/v4/aid/%s/suggestions";

    @Expose
    private boolean includeInvitableSuggestions;

    public AidInboxSuggestionsGetRequest() {
        // The flag is always set true here and has no setter, so every request asks for invitable
        // suggestions as well.
        includeInvitableSuggestions = true;
    }

    @Override
    public APIRequest toAPIRequest() {
        // This passes this rather than null, unlike the inbox request, so the flag is available to
        // APIRequest.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
