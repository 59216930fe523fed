/*
 * Holds one push payload, built by fromJson through JsonParser's Gson instance. The params map
 * carries extra string values, some of which override or add to the typed fields.
 */
package com.renvifen.core.push;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class Message
{
	public static final String TAG = Message.class.getCanonicalName();

	
	@Expose
	private String pushId;
	@Expose
	private PushType type;
	@Expose
	@Deprecated
	private String text;
    @Expose
    private String androidTitle;
    @Expose
    private String androidText;
	@Expose
	private Date timestamp;
	@Expose
	private long senderId;
	@Expose
	private long recipientId;
	@Expose
    private String gameId;
	@Expose
    private String senderName;
    @Expose
	private Map<String, String> params = new HashMap<>();

	public PushType getType()
	{
		return type;
	}
	
	@Deprecated
	public String getText()
	{
		return text;
	}

	public String getPushId()
	{
		return pushId;
	}

	public void setText(String text) {
		this.text = text;
	}

    public String getAndroidTitle() {
        return androidTitle;
    }

    public String getAndroidText() {
        return androidText;
    }

	public Date getTimestamp()
	{
		return timestamp;
	}

	public long getSenderId()
	{
		return senderId;
	}

	public long getRecipientId()
	{
		return recipientId;
	}

    public String getGameId()
    {
        return gameId;
    }

    public String getSenderName() {
		// A params entry wins even when its value is null, because the code checks containsKey and
		// not the value.
		return params.containsKey("senderName") ? params.get("senderName") : this.senderName;
	}

    public String getRoomId() {
        return params.containsKey("roomId") ? params.get("roomId") : null;
    }

    public Map<String, String> getParams() {
        return params;
    }

	/**
	 * Reads NotificationGuid from params. A missing value gives null, and a malformed one is
	 * logged and also gives null, so callers see only a valid UUID or null.
	 */
	public UUID getGuid() {
		try {
			String notificationGuid = params.get("NotificationGuid");
			return notificationGuid != null ? UUID.fromString(notificationGuid) : null;
		} catch (IllegalArgumentException e) {
			Timber.e(e, "Invalid NotificationGuid: %s", params.get("NotificationGuid"));
			return null;
		}
	}

    public static Message fromJson(String json) {
        Gson gson = JsonParser.getDeserializingInstance();
        return gson.fromJson(json, Message.class);
    }
}
