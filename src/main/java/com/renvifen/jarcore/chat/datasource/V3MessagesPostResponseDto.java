/*
 * Wraps the single message returned after a send and turns it into a ChatMessage. Getters and
 * setters read and write the nested Message, so callers can inspect or adjust the reply before
 * build() copies it out.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

public class V3MessagesPostResponseDto implements ChatMessage.Builder {
    private static final String TAG = V3MessagesPostResponseDto.class.getCanonicalName();
    private static final int MESSAGE_TYPE_USER = 1;
    private static final int MESSAGE_TYPE_SYSTEM = 2;

    /**
     * Set at construction so the getters and setters below have a holder to work on.
     */
    private Message message = new Message();

    public class Message {
        private long id;
        private String conversationId;
        private long senderUserId;
        private long messageType;
        private Date sentDate;
        private String text;

        public Message() {}
    }

    public V3MessagesPostResponseDto() {}

    @Override
    public ChatMessage build() {
        ChatMessage chat = new ChatMessage();

        chat.setCreatedDate(this.message.sentDate);
        chat.setFromPlayerId(this.message.senderUserId);
        chat.setSystem(this.message.messageType == MESSAGE_TYPE_SYSTEM);
        // The message id is taken from conversationId, not id, which matches the getter and setter
        // below.
        chat.setMessageId(this.message.conversationId);
        chat.setText(this.message.text);

        return chat;
    }

    public Date getCreatedDate() { return message.sentDate; }
    public long getFromPlayerId() { return message.senderUserId; }
    public boolean isSystem() { return message.messageType == MESSAGE_TYPE_SYSTEM; }
    public String getMessageId() { return message.conversationId; }
    public String getText() { return message.text; }

    public void setCreatedDate(Date createdDate) { this.message.sentDate = createdDate; }
    public void setFromPlayerId(long fromPlayerId) { this.message.senderUserId = fromPlayerId; }
    /**
     * Stores type 2 for system and type 1 for user, so setSystem(false) followed by isSystem()
     * gives false; build() treats only type 2 as system.
     */
    public void setSystem(boolean isSystem) { this.message.messageType = isSystem ? MESSAGE_TYPE_SYSTEM : MESSAGE_TYPE_USER; }
    public void setMessageId(String messageId) { this.message.conversationId = messageId; }
    public void setText(String text) { this.message.text = text; }
}
