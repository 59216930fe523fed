/*
 * Builds a GET request for one user's friends list, formatting the user id into the path and
 * passing this object, with its exposed fields, as the request payload.
 */
package com.renvifen.core.invite.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.Locale;

public class FriendListRequest extends APIRequestWrapper {
    @Expose private String game = Config.GAME.toLowerString();
    @Expose private boolean includeInvitableFriends = true;
    /**
     * Field initializers run in the constructor, so the token is read from Preferences when the
     * request is created, not when it is sent.
     */
    @Expose private String facebookAccessToken = Preferences.getInstance().getFBAT();

    private long userId;

    private final static String ENDPOINT = "/v2/users/%d/friends/";

    public FriendListRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the digits ASCII: userId 42 gives "/v2/users/42/friends/".
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, userId), this);
    }
}
