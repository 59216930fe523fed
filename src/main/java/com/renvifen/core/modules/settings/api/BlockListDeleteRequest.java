/*
 * Builds a DELETE with no body that removes one user from the given user's block list, using both
 * ids in the path.
 */
package com.renvifen.core.modules.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class BlockListDeleteRequest extends APIRequestWrapper {

    /**
     * Positional specifiers fix the order: userId 7 and blockedUserId 9 give
     * "/v2/users/7/blocklist/9".
     */
    private static final String ENDPOINT = "/v2/users/%1$d/blocklist/%2$d";

    private long userId;
    private long blockedUserId;

    public BlockListDeleteRequest(long myUserId, long blockedUserId) {
        this.userId = myUserId;
        this.blockedUserId = blockedUserId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest result = new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, userId, blockedUserId), null);
        result.setServerAffinity(ServerAffinity.USERS);
        return result;
    }

}
