package com.welrenex.sautils.networkTest.enums;

/** Defines the level of anonymization.*/
public enum AnonymizationLevel {
	/** Full anonymization.*/
	Full,
	
	/** Anonymized.*/
	Anonymized,
	
	/** No anonymization.*/
	None;
}
