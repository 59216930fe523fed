package com.welrenex.sautils.networkTest.enums;

/** A tri-state condition: Yes, No, Unknown.*/
public enum ThreeStateShort {
	/** Yes.*/
	Yes,
	/** No.*/
	No,
	/** State unknown or not applicable.*/
	Unknown;
}
