/*
 * Builds a PUT request that reports a count against an invite code, sending both fields as the
 * body.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class InvitationRewardRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/invites/%1$s/%2$s";

    @Expose
    private String inviteCode;
    @Expose
    private int count;

    public InvitationRewardRequest(final String inviteCode, final int count) {
        this.inviteCode = inviteCode;
        this.count = count;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The positional %1$s and %2$s place the game first and the invite code second, so game
        // "x" and code "abc" give /v3/invites/x/abc. Unlike the other invite requests, no server
        // affinity is set.
        return new APIRequest(HttpMethod.PUT, String.format(Locale.US, ENDPOINT, Config.GAME, inviteCode), this);
    }
}
