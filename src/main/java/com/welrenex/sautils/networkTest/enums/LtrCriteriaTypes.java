package com.welrenex.sautils.networkTest.enums;

/**
 * The Long-Term Reporting result selection criteria type (0=TOTALTESTS,
 * 1=FULLSUCCESSFUL, 2=RANDOM, 3=NOCHANGE, 4=CTITEM).
 */
public enum LtrCriteriaTypes {

	/**
	 * The Long-Term Reporting result is based on the past number of Connectivity Tests (time window).
	 */
	TotalTests,
	/**
	 * The Long-Term Reporting result is based on the past number of Connectivity Tests during that all configured connectivity tests were successful.
	 */
	FullSuccessful,
	/**
	 * The Long-Term Reporting result is selected uniformly random.
	 */
	Random,
	/**
	 * The Long-Term Reporting result is kept unchanged.
	 */
	NoChange,
	/**
	 * The Long-Term Reporting result is base on Connectivity Test results.
	 */
	CTItem; }
