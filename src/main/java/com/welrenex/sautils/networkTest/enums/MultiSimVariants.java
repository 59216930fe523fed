package com.welrenex.sautils.networkTest.enums;

/** How multiple SIMs are used. */
public enum MultiSimVariants {
	/** Dual SIM Dual Standby. */
	DSDS,
	/** Dual SIM Dual Active. */
	DSDA,
	/** Triple SIM Triple Standby. */
	TSTS,
	/** Unknown. */
	Unknown;
}
