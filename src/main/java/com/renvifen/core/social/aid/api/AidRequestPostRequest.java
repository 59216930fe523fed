/*
 * Builds a POST to the aid request endpoint for the configured game. The body carries the exposed
 * requestId and the Facebook user ids. The ids come either as varargs or as a List that is
 * converted to an array.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

/**
 * Aid request post request
 */
public class AidRequestPostRequest extends APIRequestWrapper {
    private static final String TAG = AidRequestPostRequest.class.getCanonicalName();

    private static final String ENDPOINT = "/v4/aid/%s/request";

    @Expose
    private String requestId;
    @Expose
    private String[] facebookUserIds;

    public AidRequestPostRequest(String requestId, String... facebookUserIds) {
        this.requestId = requestId;
        this.facebookUserIds = facebookUserIds;
    }

    public AidRequestPostRequest(String requestId, List<String> recipients) {
        // toArray fills an array sized to the list, keeping the list's order. An empty list gives
        // an empty array, and a null list throws a NullPointerException.
        this(requestId, recipients.toArray(new String[recipients.size()]));
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
