/*
 * Base for every game-creation request. Each turns itself into an encrypted POST to the path its
 * subclass returns, with the request object itself, start context included, as the body.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;

public abstract class GameCreateRequest extends APIRequestWrapper {

    @Expose
    protected Enums.StartContext startContext;

    public GameCreateRequest(Enums.StartContext startContext) {
        this.startContext = startContext;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, getEndpoint(), this);
        request.setEncrypted(true);
        return request;
    }

    protected abstract String getEndpoint();
}
