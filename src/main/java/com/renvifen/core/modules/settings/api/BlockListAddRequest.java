/*
 * Builds a POST that adds a user to the current user's block list, by name or by id. Each
 * constructor fills one of buddyName or buddyId and leaves the other null. The request passes
 * itself to APIRequest, and only those two fields carry Gson's @Expose.
 */
package com.renvifen.core.modules.settings.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class BlockListAddRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/users/%d/blocklist/";

    private long userId;

    @Expose
    private Long buddyId;

    @Expose
    private String buddyName;

    public BlockListAddRequest(long myUserId, String buddyName) {
        this.userId = myUserId;
        this.buddyName = buddyName;
    }

    public BlockListAddRequest(long myUserId, long buddyId) {
        this.userId = myUserId;
        this.buddyId = buddyId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the digits ASCII on any device, so userId 42 gives
        // "/v2/users/42/blocklist/".
        APIRequest result = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, userId), this);
        result.setServerAffinity(ServerAffinity.USERS);
        return result;
    }

}
