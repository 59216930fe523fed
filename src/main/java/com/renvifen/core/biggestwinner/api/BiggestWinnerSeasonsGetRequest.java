/*
 * Describes a GET of "/v4/stat-competition/<Config.GAME>" with GAMES server affinity; unlike the
 * claim POST, the path has no trailing slash and the class carries no fields.
 */
package com.renvifen.core.biggestwinner.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class BiggestWinnerSeasonsGetRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/stat-competition/%s", Config.GAME), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
