/*
 * Describes a POST to "/v4/stat-competition/<Config.GAME>/" routed by the GAMES server affinity;
 * the class declares no fields of its own, so nothing from it is exposed for serialization.
 */
package com.renvifen.core.biggestwinner.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class BiggestWinnerClaimPostRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v4/stat-competition/%s/", Config.GAME), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
