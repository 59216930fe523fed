/*
 * Builds a DELETE that removes one user from a blocklist; both ids go into the path and no body is
 * sent.
 */
package com.renvifen.core.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class BlockListDeleteRequest extends APIRequestWrapper {
    private long userId;
    private long blockedUserId;

    public BlockListDeleteRequest(long myUserId, long blockedUserId) {
        userId = myUserId;
        this.blockedUserId = blockedUserId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Positional specifiers put userId first and blockedUserId second, so 7 and 42 give
        // /v2/users/7/blocklist/42.
        return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, "/v2/users/%1$d/blocklist/%2$d", userId, blockedUserId), null);
    }
}
