package com.welrenex.sautils.networkTest.enums;

/** The device screen state. */
public enum ScreenStates {

	/** The screen-on state is unknown. */
	Unknown,
	/** The screen is on. */
	On,
	/** The screen is off. */
	Off;
}
