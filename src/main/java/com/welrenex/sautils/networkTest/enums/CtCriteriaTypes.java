package com.welrenex.sautils.networkTest.enums;

/** The connectivity test result criteria-rule type for selecting the past Connectivity Test result. */
public enum CtCriteriaTypes {
	
	/** The Connectivity Test results are based on the past number of the most recent Connectivity Tests. */
	TotalTests,
	/** The Connectivity Test results are based on the past number of the most recent Connectivity Tests for which the DNS test was successful. */
	DNSSuccessful,
	/** The Connectivity Test results are based on the past number of the most recent Connectivity Tests for which the TCP test was successful. */
	TCPSuccessful,
	/** The Connectivity Test results are based on the past number of the most recent Connectivity Tests for which all configured connectivity tests were successful.	 */
	FullSuccessful,
	/** The Connectivity Test results are selected uniformly-randomly. */
	Random,
	/** The selected Connectivity Test results are kept unchanged. */
	NoChange;
}
