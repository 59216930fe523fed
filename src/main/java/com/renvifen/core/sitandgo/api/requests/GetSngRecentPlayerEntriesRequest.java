/*
 * Builds a GET request for the current user's recent entries, with an optional version segment at
 * the end of the path. Both paths use the game's lowercased name, and the request is set to
 * RequestMode.HIGH.
 */
package com.renvifen.core.sitandgo.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetSngRecentPlayerEntriesRequest extends APIRequestWrapper {
    private String version = null;

    public GetSngRecentPlayerEntriesRequest(String version){
        this.version = version;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request;
        // A null version gives the base path. Any other version is lowercased into the last
        // segment, so "V2A" becomes ".../recent-entries/v2a".
        if (version == null){
            request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH,"/v4/sit-and-go/%s/me/recent-entries", Config.GAME.toLowerString()));
        }else {
            request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v4/sit-and-go/%s/me/recent-entries/%s", Config.GAME.toLowerString(), version.toLowerCase()));
        }
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }

}
