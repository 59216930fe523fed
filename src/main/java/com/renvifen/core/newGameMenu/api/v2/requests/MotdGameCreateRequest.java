/*
 * Requests an opponent game at the motd endpoint. Its fields and the null rule for the opponent id
 * come from AbstractPvpGameCreateRequest.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.renvifen.core.api.enums.Enums;

public class MotdGameCreateRequest extends AbstractPvpGameCreateRequest {

    public MotdGameCreateRequest(String opponentName,
                                   long userId,
                                   String rankedContext,
                                   Enums.StartContext startContext) {
        super(opponentName, userId, rankedContext, startContext);
    }

    @Override
    protected String getEndpoint() {
        return "/v4/dice/games/motd";
    }
}
