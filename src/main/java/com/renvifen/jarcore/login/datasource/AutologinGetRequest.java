/*
 * Builds a GET with no body to the same per-game autologin path that AutologinCreateRequest posts
 * to.
 */
package com.renvifen.jarcore.login.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AutologinGetRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        // No body object is passed for this GET.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v3/autologins/%s", Config.GAME), null);
    }

}
