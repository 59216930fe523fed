/*
 * Requests a game with a promoted buddy at the promoted endpoint, reusing the opponent fields and
 * the rule that turns a non-positive id into null.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.renvifen.core.api.enums.Enums;

public class PromotedBuddyGameCreateRequest extends AbstractPvpGameCreateRequest {

    public PromotedBuddyGameCreateRequest(String opponentName,
                                   long userId,
                                   String rankedContext,
                                   Enums.StartContext startContext) {
        super(opponentName, userId, rankedContext, startContext);
    }

    @Override
    protected String getEndpoint() {
        return "/v4/dice/games/promoted";
    }
}
