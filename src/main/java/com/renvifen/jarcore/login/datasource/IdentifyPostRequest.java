/*
 * Wraps a set of identities, the only exposed field, into a POST API request for the current
 * game's identify route, sent with users server affinity.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;
import java.util.Set;

public class IdentifyPostRequest extends APIRequestWrapper {

    @Expose
    private Set<IdentityPostResponse.Identity> identities;

    public IdentifyPostRequest(Set<IdentityPostResponse.Identity> identities) {
        this.identities = identities;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the route formatting independent of the device locale.
        String route = String.format(Locale.US, "/v3/users/%s/identify", Config.GAME);
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, route, this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
