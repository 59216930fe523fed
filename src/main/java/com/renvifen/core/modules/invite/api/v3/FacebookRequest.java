/*
 * Builds a POST request that sends a list of Facebook user IDs to the invites endpoint for the
 * configured game. Only the Gson @Expose field forms the body, because toAPIRequest passes this
 * object itself as the payload. The request is routed with USERS server affinity.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookRequest extends APIRequestWrapper {
    private final static String ENDPOINT = "/v3/invites/%s/facebookrequest/";

    @Expose
    private ArrayList<String> recipientFacebookUids;


    public FacebookRequest(final ArrayList<String> recipientFacebookUids) {
        this.recipientFacebookUids = recipientFacebookUids;
    }


    @Override
    public APIRequest toAPIRequest() {
        // Config.GAME fills the single %s, giving /v3/invites/<game>/facebookrequest/. Locale.US
        // keeps the formatting independent of the device locale.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
