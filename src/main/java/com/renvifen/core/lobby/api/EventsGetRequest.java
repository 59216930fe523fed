/*
 * Builds a GET for the event lobby's events. An optional version string becomes the final path
 * segment.
 */
package com.renvifen.core.lobby.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class EventsGetRequest extends APIRequestWrapper
{
    private final String version;

    public EventsGetRequest()
    {
        // The empty version leaves the path ending in "events/" with a trailing slash.
        this("");
    }

    public EventsGetRequest(String version)
    {
        this.version = version;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/%s/event-lobby/events/%s", Config.GAME, version), null);
    }
}
