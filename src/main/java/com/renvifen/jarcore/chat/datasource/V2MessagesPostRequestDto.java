/*
 * Describes the POST that sends a chat message to the game's v2 messages path. The instance itself
 * is passed to APIRequest as the body, carrying its @Expose-marked gameId, recipientPlayerId and
 * message. sendMessage creates it with opponents[0] as the recipient.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V2MessagesPostRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesPostRequestDto.class.getCanonicalName();

    @SuppressWarnings("unused")
    @Expose
    private String gameId;

    @SuppressWarnings("unused")
    @Expose
    private long recipientPlayerId;

    @SuppressWarnings("unused")
    @Expose
    private String message;

    public V2MessagesPostRequestDto(String gameId, long recipientPlayerId, String message){
        this.gameId = gameId;
        this.recipientPlayerId = recipientPlayerId;
        this.message = message;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST,
                String.format(Locale.US, "/v2/%s/games/%s/messages/", Config.GAME, gameId), this);
    }
}
