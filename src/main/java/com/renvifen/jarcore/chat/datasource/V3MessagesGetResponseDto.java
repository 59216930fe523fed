/*
 * Holds a page of chat messages in server form and turns each one into a ChatMessage through the
 * Builder interface. The list starts empty rather than null.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class V3MessagesGetResponseDto {
    private static final String TAG = V3MessagesGetResponseDto.class.getCanonicalName();
    private static final int MESSAGE_TYPE_USER = 1;
    private static final int MESSAGE_TYPE_SYSTEM = 2;

    private List<Message> messages = new ArrayList<Message>();

    public List<Message> getMessages() {
        return messages;
    }

    public class Message implements ChatMessage.Builder {
        private long id;
        private String conversationId;
        private long senderUserId;
        private long messageType;
        private Date sentDate;
        private String text;

        public Message() {
        }

        @Override
        public ChatMessage build() {
            ChatMessage chat = new ChatMessage();

            chat.setCreatedDate(this.sentDate);
            chat.setFromPlayerId(this.senderUserId);
            chat.setSystem(this.messageType == MESSAGE_TYPE_SYSTEM);
            chat.setMessageId(this.conversationId);
            chat.setText(this.text);

            return chat;
        }

        public Date getCreatedDate() { return sentDate; }
        public String getText() { return text; }

        public void setText(String text) { this.text = text; }
    }
}
