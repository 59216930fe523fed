/*
 * Shared body for creating a game against a chosen opponent, given by name and optionally by user
 * id, with a ranked context. Subclasses only pick the endpoint.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;

public abstract class AbstractPvpGameCreateRequest extends GameCreateRequest {
    @Expose
    private String opponentName;

    @Expose
    private Long opponentUserId;

    @Expose
    private String rankedContext;

    public AbstractPvpGameCreateRequest(String opponentName,
                                   long userId,
                                   String rankedContext,
                                   Enums.StartContext startContext) {
        super(startContext);
        this.opponentName = opponentName;
        // A user id of zero or below is stored as null, so the request carries no id value: 0
        // gives null and 42 gives 42.
        this.opponentUserId = userId > 0 ? Long.valueOf(userId) : null;
        this.rankedContext = rankedContext;
    }
}
