/*
 * Holds one chat message as the game API reports it and turns it into a ChatMessage through
 * build(). The numeric message type is exposed as a system flag, and the conversation id serves as
 * the message id.
 */
package com.renvifen.core.modules.game.api.v3;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

public class Message implements ChatMessage.Builder {
	private static final String TAG = Message.class.getCanonicalName();
	/**
	 * Only the value 2 marks a system message; 1, the default 0 or any other number counts as a
	 * user message.
	 */
	private static final int MESSAGE_TYPE_USER = 1;
	private static final int MESSAGE_TYPE_SYSTEM = 2;
	private Date sentDate;
	private long senderUserId;
	private long messageType;
	private String conversationId;
	private String text;
	private long id;
	
	@Override
	public ChatMessage build() {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setCreatedDate(this.sentDate);
		chatMessage.setFromPlayerId(this.senderUserId);
		// Mirrors isSystem(), so the built message and this object agree on the flag.
		chatMessage.setSystem(this.messageType == MESSAGE_TYPE_SYSTEM);
		// The built message takes its id from conversationId; the separate id field is not copied.
		chatMessage.setMessageId(this.conversationId);
		chatMessage.setText(this.text);
		return chatMessage;
	}

	public Date getCreatedDate() {
		return this.sentDate;
	}

	public long getFromPlayerId() {
		return this.senderUserId;
	}

	public boolean isSystem() {
		return this.messageType == MESSAGE_TYPE_SYSTEM;
	}

	public String getMessageId() {
		return this.conversationId;
	}

	public String getText() {
		return this.text;
	}

	public void setCreatedDate(Date createdDate) {
		this.sentDate = createdDate;
	}

	public void setFromPlayerId(long fromPlayerId) {
		this.senderUserId = fromPlayerId;
	}

	/**
	 * false stores 1 and true stores 2, so isSystem() returns exactly what was set.
	 */
	public void setSystem(boolean isSystem) {
		this.messageType = isSystem ? MESSAGE_TYPE_SYSTEM : MESSAGE_TYPE_USER;
	}

	public void setMessageId(String messageId) {
		this.conversationId = messageId;
	}

	public void setText(String text) {
		this.text = text;
	}
}
