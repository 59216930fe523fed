/*
 * Requests a random game. The start context is always Random, and no other fields are sent.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.renvifen.core.api.enums.Enums;

public class RandomGameCreateRequest extends GameCreateRequest {

    public RandomGameCreateRequest() {
        super(Enums.StartContext.Random);
    }

    @Override
    protected String getEndpoint() {
        return "/v4/dice/games/random";
    }
}
