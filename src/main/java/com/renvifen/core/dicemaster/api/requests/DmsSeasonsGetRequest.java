/*
 * Builds a body-less GET for the player's seasons; the game segment of the path comes from
 * Config.GAME in its lower-case string form.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class DmsSeasonsGetRequest extends APIRequestWrapper {
    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET,
                String.format(Locale.ENGLISH, "/v4/%s/dms/me/seasons", Config.GAME.toLowerString()));
    }
}
