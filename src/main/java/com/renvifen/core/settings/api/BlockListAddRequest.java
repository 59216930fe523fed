/*
 * Builds a POST that adds one entry to a user's blocklist, with the owner's id in the path and the
 * request object itself passed as the body.
 */
package com.renvifen.core.settings.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class BlockListAddRequest extends APIRequestWrapper {
    private long userId;

    /**
     * Boxed so it stays null under the name constructor; each constructor fills exactly one of
     * buddyId and buddyName.
     */
    @Expose
    private Long buddyId;
    @Expose
    private String buddyName;

    public BlockListAddRequest(long myUserId, String buddyName) {
        userId = myUserId;
        this.buddyName = buddyName;
    }

    public BlockListAddRequest(long myUserId, long buddyId) {
        userId = myUserId;
        this.buddyId = buddyId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v2/users/%d/blocklist/", userId), this);
    }
}
