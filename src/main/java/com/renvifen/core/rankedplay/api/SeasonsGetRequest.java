/*
 * Builds the GET request that lists the signed-in user's ranked play seasons for the current game.
 */
package com.renvifen.core.rankedplay.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class SeasonsGetRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET,
                String.format(Locale.US, "/v4/%s/ranked-play/me/seasons", Config.GAME), this);
    }

}
