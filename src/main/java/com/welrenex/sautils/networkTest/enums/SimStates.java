package com.welrenex.sautils.networkTest.enums;

/** The (U)SIM card states. */
public enum SimStates {

	/** SIM state unknown. */
	Unknown,
	/** SIM card not present. */
	Absent,
	/** SIM card needs subsidy-unlock. (Network is locked.) */
	NetworkLocked,
	/** SIM card needs PIN unlock. (PIN is required to unlock SIM.) */
	PinRequired,
	/** SIM card needs PUK. */
	PukRequired,
	/** SIM card is ready. */
	Ready,
	/** The SIM card is not ready. */
	NotReady,
	/** The SIM card has failed and is permanently disabled. */
	PermanentlyDisabled,
	/** Card I/O error has occurred. */
	CardIoError,
	/** Card is restricted. */
	CardRestricted;

}
