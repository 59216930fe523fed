/*
 * Builds an unsigned GET with no body to the suggested-users path for the configured game and
 * sends it with GAMES server affinity.
 */
package com.renvifen.core.modules.game.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

public class SuggestedUsersRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/suggestedusers/{game}";
    @Override
    public APIRequest toAPIRequest() {
        // The lowercased game name fills the {game} placeholder.
        String endPoint = ENDPOINT.replace("{game}", Config.GAME.toLowerString());
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, endPoint, null);
        apiRequest.setServerAffinity(ServerAffinity.GAMES);
        
        return apiRequest;
    }
}
