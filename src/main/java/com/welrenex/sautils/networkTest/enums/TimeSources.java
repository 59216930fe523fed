package com.welrenex.sautils.networkTest.enums;

/** The source of a measurement timestamp. */
public enum TimeSources {
	/** NTP server. */
	NTP,
	/** GPS time source (or derivative). */
	GPS,
	/** Device clock. */
	Device,
	/** Unknown. */
	Unknown;

}
