/*
 * Builds a DELETE request that removes the buddy with the given user id, with the path formed from
 * Config.GAME and that id.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Remove a buddy
 */
public class RemoveBuddyDeleteRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/buddies/%s/%s";
    private long userId;

    public  RemoveBuddyDeleteRequest(long userId){
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The two-argument APIRequest constructor is used, so no body object is attached; %s
        // writes the long id in decimal.
        return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT,
                Config.GAME, userId ));
    }
}
