/*
 * Builds a signed POST that submits a turn's commands and version for one game. The game id goes
 * into the path and this object becomes the request body.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.util.Config;

import java.util.List;

public class TurnCreateRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/games/{game}/{gameId}/turns";
    private String gameId;
    @Expose
    private List<Command> commands;
    @Expose
    private long version;

    public TurnCreateRequest(String gameId, List<Command> commands, long version) {
        this.gameId = gameId;
        this.commands = commands;
        this.version = version;
    }
    
    @Override
    public APIRequest toAPIRequest() {
        String endPoint = ENDPOINT.replace("{game}", Config.GAME.toLowerString())
                                  .replace("{gameId}", gameId);
        // Passing this makes the exposed commands and version the JSON body.
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, endPoint, this);
        apiRequest.setSigned(true);
        return apiRequest;
    }
}
