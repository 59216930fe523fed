package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums.SSOType;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

/**
 * Logs in to an existing account, with email and password or with a Facebook or Google access
 * token, and answers a SessionCreateResponse. Only the fields of the chosen way are sent.
 */
public class SessionCreateRequest extends APIRequestWrapper {

    @Expose
    private int game = Config.GAME.getValue();
    @Expose
    private String email;
    @Expose
    private String password;
    @Expose
    private String accessToken;
    /**
     * The provider's number as SSOType.toString gives it: Facebook "0", GoogleNew "1".
     */
    @Expose
    private String ssoType;

    public SessionCreateRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public SessionCreateRequest(String accessToken, SSOType ssoType) {
        this.accessToken = accessToken;
        this.ssoType = ssoType.toString();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, "/v2/sessions/", this);
    }
}
