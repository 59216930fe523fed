/*
 * Describes a PUT on a game's messages path for clearing chat, with an optional message id as its
 * body, marked for the GAMES server group.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3MessagesPutRequestDto extends APIRequestWrapper {
    private static final String TAG = V3MessagesPutRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/games/%s/%s/messages/";

    final String gameId;
    final @Expose String clearMessageId;

    public V3MessagesPutRequestDto(String gameId, String clearMessageId) {
        this.gameId = gameId;
        this.clearMessageId = clearMessageId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request;
        // A null id builds the request without passing this object; otherwise this object is
        // passed, so clearMessageId, the only @Expose field, is sent.
        if (clearMessageId == null) {
            // The game name is read from the ME context's Api, which must already be set.
            request = new APIRequest("put", String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, gameId));
        } else {
            request = new APIRequest("put", String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, gameId), this);
        }
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
