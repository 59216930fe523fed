/*
 * Builds a GET with no body for one user's record at "/v2/users/{id}/", routed with the USERS
 * server affinity.
 */
package com.renvifen.core.modules.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class UserGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/users/%d/";

    private long userId;

    public UserGetRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the id in ASCII digits, so userId 3 yields "/v2/users/3/".
        APIRequest result = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, userId), null);
        result.setServerAffinity(ServerAffinity.USERS);
        return result;
    }

}
