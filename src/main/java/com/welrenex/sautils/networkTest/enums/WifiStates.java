package com.welrenex.sautils.networkTest.enums;

/** The Wi-Fi States (0=UNKNOWN, 1=DISABLED, 2=DISABLING, 3=ENABLED, 4=ENABLING). */
public enum WifiStates {
	/** Wi-Fi state: unknown/not-set. */
	Unknown,
	/** Wi-Fi state: disabled. */
	Disabled,
	/** Wi-Fi state: disabling. */
	Disabling,
	/** Wi-Fi state: enabled. */
	Enabled,
	/** Wi-Fi state: enabling. */
	Enabling;
}
