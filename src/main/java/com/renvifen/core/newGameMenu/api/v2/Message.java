/*
 * Turns its fields into a new ChatMessage each time build() is called, changing the message id's
 * type on the way.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

public class Message {
    private static final String TAG = Message.class.getCanonicalName();

    private long fromPlayerId;
    private long messageId;
    private String text;
    private Date createdDate;
    private Boolean isSystem;

    public ChatMessage build() {
        ChatMessage message = new ChatMessage();
        message.setCreatedDate(createdDate);
        message.setFromPlayerId(fromPlayerId);
        message.setSystem(isSystem);
        // The numeric id becomes its decimal string, so 42 becomes "42".
        message.setMessageId(Long.valueOf(messageId).toString());
        message.setText(text);

        return message;
    }
}
