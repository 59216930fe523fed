/*
 * Describes the PUT that updates read state for a conversation. The instance itself is the request
 * body, holding the game, user, recipient, a cutoff time and an unread count. The constructor
 * already sets the cutoff to the current time, so setCutoff only overwrites it, and both setters
 * return this for chaining.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("UnusedDeclaration")
public class V2MessagesPutRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesPutRequestDto.class.getCanonicalName();

	@Expose
	final String gameId;
	@Expose
	final long userId;
	@Expose
	final long recipientId;
	@Expose
	String cutoff;
	@Expose
	long unreadCount = 0;

	public V2MessagesPutRequestDto(String gameId, long userId, long recipientId){
		this.gameId = gameId;
		this.userId = userId;
		this.recipientId = recipientId;
        this.setCutoff(new Date());
	}
	public V2MessagesPutRequestDto setCutoff(Date date){
		// The cutoff is a UTC string with second precision; for example, epoch millisecond 0
		// becomes "1970-01-01 00:00:00". A new formatter is made on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.cutoff = formatter.format(date);
		return this;
	}
	/**
	 * Takes an int and widens it into the long field that is sent.
	 */
	public V2MessagesPutRequestDto setUnreadCount(int unreadCount){
		this.unreadCount = unreadCount;
		return this;
	}
	@Override public APIRequest toAPIRequest() {
		return new APIRequest(HttpMethod.PUT,
				String.format(Locale.US, "/v2/%s/games/%s/messages/", Config.GAME, gameId), this);
	}
}
