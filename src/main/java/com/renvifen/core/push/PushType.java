/*
 * Lists the push kinds with their server codes and analytics names. UNKNOWN and the admin types
 * have sound disabled; all others keep the default of true, since the two-argument constructor
 * leaves the field as initialised.
 */
package com.renvifen.core.push;

public enum PushType
{
	UNKNOWN(0, false, "unknown"),

	TURN(100, "game"),
	INVITE(101, "game_invite"),
	FORFEIT(102, "game_forfeit"),
	NUDGE(103, "game_nudge"),
	EXPIRING(104, "game_expiring"),

	MESSAGE_NEW(200, "message_new"),

	FRIEND_JOIN(300, "friend_join"),

	TOURNAMENT(500, "tournament"),
	TOURNAMENT_INVITE_REGULAR(501, "tournament_invite_regular"),
	TOURNAMENT_INVITE_PREMIUM(502, "tournament_invite_premium"),
	SIT_AND_GO_RESULTS(600, "sit_and_go_results"),

	ADMIN_BROADCAST(1000, false, "admin_broadcast"),
	ADMIN_TEST(1001, false, ""),
	ADMIN_MAINTENANCE(1002, false, ""), ;

	private int value;
	private boolean soundEnabled = true;
	private String analyticsName;

	private PushType(int value, String analyticsName)
	{
		this.value = value;
		this.analyticsName = analyticsName;
	}

	private PushType(int value, boolean soundEnabled, String analyticsName)
	{
		this.value = value;
		this.soundEnabled = soundEnabled;
		this.analyticsName = analyticsName;
	}


	public int getValue()
	{
		return value;
	}

	public boolean isSoundEnabled()
	{
		return soundEnabled;
	}
	
	/**
	 * Searches all constants one by one for the code. For example, 501 gives
	 * TOURNAMENT_INVITE_REGULAR, and an unlisted code such as 999 gives UNKNOWN.
	 */
	public static PushType valueOf(int value)
	{
        for (PushType type : values())
			if (type.getValue() == value)
				return type;
		return UNKNOWN;
	}


	public String getAnalyticsName()
	{
		return analyticsName;
	}
}
