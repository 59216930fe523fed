/*
 * Builds the signed POST that submits a turn for one game. The constructor copies the game id, the
 * accept, bonus-roll and status flags from the DiceGame, and the state with its version. The
 * setters can override the version, declined and resigned flags before toAPIRequest wraps this
 * object as the request body.
 */
package com.renvifen.core.modules.game.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;

import java.util.Locale;

public class TurnCreateRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/games/%s/turns";

    @Expose private DiceState state;
    @Expose private long stateVersion;
    @Expose private boolean accepted;
    @Expose private boolean declined;
    @Expose private boolean resigned;
    @Expose private boolean usedBonusRoll;

    private String gameId;

    public TurnCreateRequest(DiceGame game, DiceState state) {
        this.gameId = game.getGameId();
        this.state = state;
        // A null state is still sent, with version 0.
        this.stateVersion = (state != null ? state.getStateVersion() : 0);
        this.accepted = game.isGameAccepted();
        // Both flags are set from the game status here, but setDeclined and setResigned can
        // override them later.
        this.declined = game.getStatus() == 2;
        this.resigned = game.getStatus() == 6;
        this.usedBonusRoll = game.isUsedBonusRoll();
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public void setDeclined(boolean declined){
        this.declined = declined;
    }

    public void setResigned(boolean resigned){
        this.resigned = resigned;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The body is this object itself. A game id of "abc" gives "/v2/dice/games/abc/turns".
        APIRequest r = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, this.gameId), this);
        r.setSigned(true);
        r.setServerAffinity(ServerAffinity.GAMES);
        return r;
    }
}
