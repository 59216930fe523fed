package com.welrenex.sautils.networkTest.enums;

/** The Hotspot States (0=UNKNOWN, 1=FAILED, 2=DISABLED, 3=DISABLING, 4=ENABLED, 5=ENABLING). */
public enum HotspotStates {

	/** Hotspot state: unknown/not-set. */
	Unknown,
	/** Hotspot state: failed. */
	Failed,
	/** Hotspot state: disabled. */
	Disabled,
	/** Hotspot state: disabling. */
	Disabling,
	/** Hotspot state: enabled. */
	Enabled,
	/** Hotspot state: enabling. */
	Enabling;
}
