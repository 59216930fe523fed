package com.welrenex.sautils.networkTest.enums;

/** The flight mode states. */
public enum FlightModeStates {
	/** Unknown. */
	Unknown,
	/** Enabled (on). */
	Enabled,
	/** Disabled (off). */
	Disabled;
}
