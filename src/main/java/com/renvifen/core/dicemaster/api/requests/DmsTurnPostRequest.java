/*
 * Builds a POST that reports one finished turn of a tower game. It reads the turn number, rolls,
 * chosen category and game id from the device player's state when the request is constructed, and
 * marks the request with RequestMode.HIGH. Later changes to the game do not alter the stored
 * turnNumber or categoryId.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.DieRoll;

import java.util.List;

public class DmsTurnPostRequest extends APIRequestWrapper {

    private String towerId;
    @Expose private int turnNumber;
    @Expose private List<List<DieRoll>> rolls;
    @Expose private int categoryId;
    @Expose private String gameId;

    public DmsTurnPostRequest(String towerId, DiceGame game) {
        this.towerId = towerId;
        // One is subtracted from the state's count, so a turn count of 5 is sent as turnNumber 4.
        this.turnNumber = game.getDevicePlayer().getState().getTurnCount() - 1;
        this.rolls = game.getDevicePlayer().getState().getRolls();
        // The category is sent as the ordinal of the last row played, so reordering that enum
        // changes the ids sent. A null last row makes this line throw.
        this.categoryId = game.getDevicePlayer().getState().getLastRowPlayed().ordinal();
        this.gameId = game.getGameId();
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format("/v4/dice/dms/me/towers/%s/game/turn", towerId),
                this);
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
