package com.welrenex.sautils.networkTest.enums;

/** The list of all possible connection types.*/
public enum ConnectionTypes {

	/**
	 * Declared order fixes each ordinal; add new types only at the end.
	 */
	Unknown,
	Bluetooth,
	Ethernet,
	Mobile,
	WiFi,
	WiMAX
}
