/*
 * Wraps a list of ClientEvents as the body of a POST to /v3/events/, followed by the configured
 * game and a trailing slash.
 */
package com.renvifen.core.util.analytics.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class RenviFenAnalyticsPostRequestDto extends APIRequestWrapper {
    private final static String TAG = RenviFenAnalyticsPostRequestDto.class.getCanonicalName();

    @Expose
    private List<ClientEvent> compactEvents;

    /**
     * The list is stored by reference, so the caller's list is what gets serialized. The
     * controller passes in a fresh copy of its buffer.
     */
    public RenviFenAnalyticsPostRequestDto(List<ClientEvent> clientEvents) {
        this.compactEvents = clientEvents;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v3/events/%s/", Config.GAME), this);
    }
}
