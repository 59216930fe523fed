/*
 * Requests a game against a phantom user, named by a string id and a type, along with a ranked
 * context and a start context, and posts it to the phantom endpoint.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;

public class PhantomGameCreateRequest extends GameCreateRequest {

    @Expose
    private String phantomUserId;

    @Expose
    private Enums.PhantomUserType phantomUserType;

    @Expose
    private String rankedContext;

    /**
     * The parameters come in a different order from the opponent requests: start context first,
     * then type, then id.
     */
    public PhantomGameCreateRequest(Enums.StartContext startContext, Enums.PhantomUserType phantomUserType, String phantomUserId, String rankedContext) {
        super(startContext);
        this.phantomUserType = phantomUserType;
        this.phantomUserId = phantomUserId;
        this.rankedContext = rankedContext;
    }

    @Override
    protected String getEndpoint() {
        return "/v4/dice/games/phantom";
    }
}
