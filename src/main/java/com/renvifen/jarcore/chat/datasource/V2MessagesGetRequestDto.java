/*
 * Builds the GET request for a game's message list at /v2/{Config.GAME}/games/{gameId}/messages/.
 * Optional filters are held in fields where -1 or null means unset, and toAPIRequest appends them
 * to the query string only when they are set.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Locale;

@SuppressWarnings("unused")
public class V2MessagesGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesGetRequestDto.class.getCanonicalName();
    private final String gameId;
    private long senderUserId;
    private long recipientUserId;
    private String afterId;
    private long beforeTime;
    /**
     * Every filter starts unset, -1 for the numeric ones and null for afterId, so an id or time of
     * exactly -1 can never be sent.
     */
    public V2MessagesGetRequestDto(String gameId){
        this.gameId = gameId;
        this.senderUserId = -1;
        this.recipientUserId = -1;
        this.afterId = null;
        this.beforeTime = -1;
    }
    public V2MessagesGetRequestDto withSenderUserId(long senderUserId){
        this.senderUserId = senderUserId;
        return this;
    }
    public V2MessagesGetRequestDto withRecipientUserId(long recipientUserId){
        this.recipientUserId = recipientUserId;
        return this;
    }
    /**
     * after pages by message id, while before pages by creation time in epoch milliseconds. The
     * message must be non-null, and for before its created date must also be non-null.
     */
    public V2MessagesGetRequestDto after(ChatMessage message){
        this.afterId = message.getMessageId();
        return this;
    }
    public V2MessagesGetRequestDto before(ChatMessage message){
        this.beforeTime = message.getCreatedDate().getTime();
        return this;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Each filter that is present is appended as "&Name=value" in a fixed order; for example,
        // sender 42 and afterId "m1" give "&SenderUserId=42&AfterId=m1". With no filters the query
        // is an empty string.
        StringBuilder sb = new StringBuilder();
        if (senderUserId != -1){
            sb.append("&SenderUserId=").append(senderUserId);
        }
        if (recipientUserId != -1){
            sb.append("&RecipientUserId=").append(recipientUserId);
        }
        if (afterId != null) {
            sb.append("&AfterId=").append(afterId);
        }
        if (beforeTime != -1){
            sb.append("&BeforeDate=").append(beforeTime);
        }
        String query = sb.toString();

        APIRequest request =  new APIRequest(HttpMethod.GET,
                String.format(Locale.US, "/v2/%s/games/%s/messages/", Config.GAME, gameId), query);
        return request;
    }
}
