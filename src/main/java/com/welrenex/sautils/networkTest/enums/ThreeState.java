package com.welrenex.sautils.networkTest.enums;

/** A tri-state condition: Unknown, Enabled, Disabled.*/
public enum ThreeState {
	/** State unknown or not applicable.*/
	Unknown,
	/** Feature or condition is enabled.*/
	Enabled,
	/** Feature or condition is disabled.*/
	Disabled;
}
