/*
 * Holds one message as parsed from the v2 messages responses, and build copies each of its fields
 * into a new ChatMessage. Both the list load and the single send response use this type.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class V2MessagesGetResponseDto  {
    private static final String TAG = V2MessagesGetResponseDto.class.getCanonicalName();

    private Date    createdDate;
    /**
     * Stays -1 when the response has no sender field, and build passes that value on unchanged.
     */
    private long    fromPlayerId = -1;
    private boolean isSystem;
    private String  messageId;
    private String  text;

    public ChatMessage build(){
        ChatMessage chat = new ChatMessage();
        chat.setCreatedDate(this.createdDate);
        chat.setFromPlayerId(this.fromPlayerId);
        chat.setSystem(this.isSystem);
        chat.setMessageId(this.messageId);
        chat.setText(this.text);
        return chat;
    }
}
