/*
 * Builds the encrypted POST that sends a turn for a game. The constructor copies the game's id,
 * acceptance, bonus-roll use and status-derived declined and resigned flags, and takes the state
 * and its version. Callers may then override the version or flags before toAPIRequest builds the
 * request. The request uses itself as the body.
 */
package com.renvifen.core.game.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;

import java.util.Locale;

public class TurnCreateRequest extends APIRequestWrapper
{
    private String gameId;
    @Expose private DiceState state;
    @Expose private long stateVersion;
    @Expose private boolean accepted;
    @Expose private boolean declined;
    @Expose private boolean resigned;
    @Expose private boolean usedBonusRoll;

    public TurnCreateRequest(DiceGame game, DiceState state)
    {
        gameId = game.getGameId();
        this.state = state;
        // A null state still posts, with version 0 and a null state.
        stateVersion = state != null ? state.getStateVersion() : 0;
        accepted = game.isGameAccepted();
        // status 2: declined, status 6: resigned
        declined = game.getStatus() == 2;
        resigned = game.getStatus() == 6;
        usedBonusRoll = game.isUsedBonusRoll();
    }

    /**
     * Replaces the version read from the state, for callers that hold a different version to
     * report. Call it before toAPIRequest, because the body is this object.
     */
    public void setStateVersion(long stateVersion)
    {
        this.stateVersion = stateVersion;
    }

    /**
     * Overrides the value derived from status 2 in the constructor.
     */
    public void setDeclined(boolean declined)
    {
        this.declined = declined;
    }

    public void setResigned(boolean resigned)
    {
        this.resigned = resigned;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.POST,
                String.format(Locale.ENGLISH, "/v2/dice/games/%s/turns", gameId), this);

        request.setRequestMode(RequestMode.HIGH);
        request.setEncrypted(true);
        return request;
    }
}
