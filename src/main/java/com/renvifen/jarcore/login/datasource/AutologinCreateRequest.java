/*
 * Builds a POST to the game's autologin path whose body carries the user id and secret key copied
 * from an AutologinGetResponse.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AutologinCreateRequest extends APIRequestWrapper {

    @Expose
    private long userId;
    @Expose
    private String secretKey;

    public AutologinCreateRequest(AutologinGetResponse autologinGetResponse) {
        userId = autologinGetResponse.getUserId();
        secretKey = autologinGetResponse.getSecretKey();
    }

    @Override
    public APIRequest toAPIRequest() {
        // Config.GAME fills %s through its toString, and Locale.US keeps the formatting the same
        // whatever the device locale.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v3/autologins/%s", Config.GAME), this);
    }

}
