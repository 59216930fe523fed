package com.welrenex.sautils.networkTest.enums;

/**
 * The service states.
 */
public enum ServiceStates {

	/** The service state is unknown. */
	Unknown,
	/** The service is for emergency calls only. */
	EmergencyOnly,
	/** The service is in service. */
	InService,
	/** The service is out of service. */
	OutOfService,
	/** The service is powered off. */
	PowerOff;

}
