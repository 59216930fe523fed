/*
 * Wraps a user id and turns it into an HTTP DELETE request on the v3 buddies path for the
 * configured game.
 */
package com.renvifen.core.newGameMenu.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class RemoveBuddyDeleteRequest extends APIRequestWrapper {

    private long userId;

    public RemoveBuddyDeleteRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The id follows Config.GAME in the path, so a userId of 42 ends it in "/42"; nothing
        // checks the id's range.
        return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, "/v3/buddies/%s/%s", Config.GAME, userId));
    }
}
