/*
 * Requests a player-versus-player game at the pvp endpoint. AbstractPvpGameCreateRequest handles
 * the opponent name, id and ranked context.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.renvifen.core.api.enums.Enums;

public class PvpGameCreateRequest extends AbstractPvpGameCreateRequest {

    public PvpGameCreateRequest(String opponentName,
                                long userId,
                                String rankedContext,
                                Enums.StartContext startContext) {
        super(opponentName, userId, rankedContext, startContext);
    }

    @Override
    protected String getEndpoint() {
        return "/v4/dice/games/pvp";
    }
}
