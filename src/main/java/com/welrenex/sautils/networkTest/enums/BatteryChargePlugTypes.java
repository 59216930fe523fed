package com.welrenex.sautils.networkTest.enums;

/** The battery charger plug types. */
public enum BatteryChargePlugTypes {
	/** Alternating-Current. */
	AC,
	/** Universal Serial Bus. */
	USB,
	/** Unknown charger. */
	Unknown,
	/** Wireless. */
	Wireless;
}
