package com.renvifen.core.modules.game.api.v2;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.util.Preferences;

public class V2SuggestedUsersRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/dice/users/{userId}/suggestedusers/";

    @Override
    public APIRequest toAPIRequest() {
        Preferences prefs = Preferences.getInstance();
        // The user id is read from the Preferences at call time and joined as text. Unlike the
        // game requests, no server affinity is set.
        return new APIRequest(HttpMethod.GET, ENDPOINT.replace("{userId}", "" + prefs.getUserId()), null);
    }
}
