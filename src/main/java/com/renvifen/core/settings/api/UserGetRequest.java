/*
 * Builds a GET with no body for one user's record at /v2/users/{id}/, with the id formatted under
 * Locale.US so the digits stay ASCII.
 */
package com.renvifen.core.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class UserGetRequest extends APIRequestWrapper {
    private long userId;

    public UserGetRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v2/users/%d/", userId), null);
    }
}
