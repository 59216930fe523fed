/*
 * Builds a GET with no body for a user's blocklist, formatting the id under Locale.US so it is
 * written in ASCII digits; user 7 gives /v2/users/7/blocklist/.
 */
package com.renvifen.core.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class BlockListRequest extends APIRequestWrapper {
    private long userId;

    public BlockListRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v2/users/%d/blocklist/", userId), null);
    }
}
