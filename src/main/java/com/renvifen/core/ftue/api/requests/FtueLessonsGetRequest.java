/*
 * Builds the GET request for the active FTUE lessons. The game from Config.GAME goes into a
 * versioned path, and the request is set to high request mode.
 */
package com.renvifen.core.ftue.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * API route to get the active FTUE lessons
 */
public class FtueLessonsGetRequest extends APIRequestWrapper {
    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path the same whatever the device locale is.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/%s/ftue/active", Config.GAME), this);
        request.setRequestMode(RequestMode.HIGH);
        return request;

    }
}
