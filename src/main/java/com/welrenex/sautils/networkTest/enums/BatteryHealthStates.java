package com.welrenex.sautils.networkTest.enums;

/** The battery health states. */
public enum BatteryHealthStates {
	/** Too cold. */
	Cold,
	/** Dead. */
	Dead,
	/** Good. */
	Good,
	/** Over voltage. */
	OverVoltage,
	/** Overheated. */
	Overheat,
	/** Unknown. */
	Unknown;

}
