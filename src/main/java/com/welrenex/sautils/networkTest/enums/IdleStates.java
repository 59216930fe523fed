package com.welrenex.sautils.networkTest.enums;

/** The Device or Application Idle states. */
public enum IdleStates {
	/** Idle state unknown. */
	Unknown,
	/** Device is in deep-idle mode. */
	DeepIdle,
	/** Device is in light-idle mode. */
	LightIdle,
	/** Device is not in deep-idle or light-idle mode. */
	NonIdle;
}
