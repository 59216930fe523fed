/*
 * Describes a GET for one game's chat messages: the path is filled from Config.GAME and the game
 * id, and the request is marked for the GAMES server group. Builder-style methods return the same
 * object so the data source can chain them.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Locale;

public class V3MessagesGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3MessagesGetRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/games/%s/%s/messages/";

    private final String gameId;
    private long afterMessageId = -1;
    private long beforeMessageId = -1;
    private long count = 0;
    @Expose
    @SerializedName("clearUnreadCount")
    private boolean clearUnreadCount = false;

    public V3MessagesGetRequestDto(String gameId) {
        this.gameId = gameId;
    }

    public V3MessagesGetRequestDto withSenderUserId(long senderUserId) {
        return this;
    }
    public V3MessagesGetRequestDto withRecipientUserId(long recipientUserId) {
        return this;
    }
    public V3MessagesGetRequestDto after(ChatMessage message) {
        String messageId = message.getMessageId();
        // The id must be a decimal long: "42" gives 42, and other text makes parseLong throw
        // NumberFormatException.
        this.afterMessageId = Long.parseLong(messageId);
        return this;
    }
    public V3MessagesGetRequestDto before(ChatMessage message) {
        return this;
    }
    public V3MessagesGetRequestDto withClearUnread() {
        this.clearUnreadCount = true;
        return this;
    }

    @Override
    public APIRequest toAPIRequest() {
        // With game name G and game id g1 the path is /v3/games/G/g1/messages/; Locale.US keeps
        // the formatting independent of the device locale.
        APIRequest request = new APIRequest("get", String.format(Locale.US, ENDPOINT, Config.GAME, gameId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
