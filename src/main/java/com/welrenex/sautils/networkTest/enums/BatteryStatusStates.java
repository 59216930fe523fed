package com.welrenex.sautils.networkTest.enums;

/** The battery status states. */
public enum BatteryStatusStates {
	/** Charging. */
	Charging,
	/** Full. */
	Full,
	/** Unknown. */
	Unknown,
	/** Discharging. */
	Discharging,
	/** Not charging. */
	NotCharging;
}
