package com.welrenex.sautils.networkTest.enums;

/** The phone types (None, CDMA, GSM, SIP). */
public enum PhoneTypes {
	/** GSM. */
	GSM,
	/** CDMA. */
	CDMA,
	/** SIP. */
	SIP,
	/** None. */
	None,
	/** Unknown. */
	Unknown;

}
