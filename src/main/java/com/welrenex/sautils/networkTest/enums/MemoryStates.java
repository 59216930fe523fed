package com.welrenex.sautils.networkTest.enums;

/** The device memory states. */
public enum MemoryStates {
	/** Unknown. */
	Unknown,
	/** Normal available memory. */
	Normal,
	/** Low available memory. */
	Low;
}
