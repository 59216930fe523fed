/*
 * Describes a POST that sends one chat message for a game; only the message text carries @Expose.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3MessagesPostRequestDto extends APIRequestWrapper {
    private static final String TAG = V3MessagesPostRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/games/%s/%s/messages/";
    private String gameId;
    private long recipientPlayerId;
    @Expose
    private String message;

    public V3MessagesPostRequestDto(String gameId, String message) {
        this.gameId = gameId;
        this.message = message;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The game name comes from the ME context's Api, so setApi must have run there first or
        // getApi() returns null here. With name G and game id g1 the path is
        // /v3/games/G/g1/messages/.
        APIRequest request = new APIRequest("post", String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, gameId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
