package com.welrenex.sautils.networkTest.enums;

/**
 * The Network Generations.
 */
public enum NetworkGenerations {

	/** GPRS, EDGE **/
	Gen2,

	/** UMTS, 1x CDMA **/
	Gen3,

	/** LTE **/
	Gen4,

	/** 5G **/
	Gen5,

	/** Unknown Network **/
	Unknown;
}
