package com.welrenex.sautils.networkTest.enums;

/**
 * The cellular network types.
 */
public enum CellNetworkTypes {

	/** GSM **/
	Gsm,

	/** WCDMA/UMTS **/
	Wcdma,

	/** LTE **/
	Lte,

	/** 5G NR **/
	Nr,

	/** CDMA/EVDO **/
	Cdma,
	/** Unknown Network **/
	Unknown;
}
