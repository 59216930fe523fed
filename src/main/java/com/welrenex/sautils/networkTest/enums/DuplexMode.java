package com.welrenex.sautils.networkTest.enums;

/** Network is using Frequency Division Duplexing or Time Division Duplexing. */
public enum DuplexMode {
	/** Unknown or non-applicable. */
	Unknown,
	/** FDD is used. */
	FDD,
	/** TDD is used. */
	TDD;
}
