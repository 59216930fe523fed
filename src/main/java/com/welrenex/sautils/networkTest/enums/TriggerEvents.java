package com.welrenex.sautils.networkTest.enums;

/** The various trigger events for initiating operations. */
public enum TriggerEvents {
	/** Operation initiated by unknown/unspecified event. */
	Unknown,
	/** Periodic trigger by an external event. */
	PeriodicExternal,
	/** Periodic trigger by a push-notification. */
	PeriodicPushNotification,
	/** Periodic trigger by network feedback. */
	PeriodicNetworkFeedback,
	/** Periodic trigger by a background service. */
	PeriodicBackgroundService,
	/** Periodic trigger by a device cellular voice call. */
	PeriodicVoiceCall,
	/** Location update trigger by GPS-derived position update. */
	LocationUpdateGps,
	/** Location update trigger by Network/Cell-ID derived position update. */
	LocationUpdateNetwork,
	/** Operation initiated by manual user-interface function call. */
	Manual,
	/** Operation initiated by autonomous app logic. */
	Automatic,
	/** Trigger by a Out-of-Service Event. */
	OutOfService,
	/** Operation initiated by Cell-Id change. */
	CellIdChange,
	/**
	 * Operation initiated by a user interface event or associated with the
	 * app-in-foreground.
	 */
	Foreground;

}
