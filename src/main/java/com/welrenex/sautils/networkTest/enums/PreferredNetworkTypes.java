package com.welrenex.sautils.networkTest.enums;

/** The preferred network types. */
public enum PreferredNetworkTypes {

	/** Unknown. */
	Unknown,
	/** WCDMA Preferred. */
	WCDMA_PREF,
	/** GSM Only. */
	GSM_ONLY,
	/** WCDMA Only. */
	WCDMA_ONLY,
	/** GSM/UMTS. */
	GSM_UMTS,
	/** CDMA. */
	CDMA,
	/** CDMA (not EVDO). */
	CDMA_NO_EVDO,
	/** EVDO (not CDMA). */
	EVDO_NO_CDMA,
	/** Global. */
	GLOBAL,
	/** LTE/CDMA/EVDO. */
	LTE_CDMA_EVDO,
	/** LTE/GSM/WCDMA. */
	LTE_GSM_WCDMA,
	/** LTE/CDMA/EVDO/GSM/WCDMA. */
	LTE_CDMA_EVDO_GSM_WCDMA,
	/** LTE only. */
	LTE_ONLY,
	/** LTE/WCDMA. */
	LTE_WCDMA,
	/** TD-SCDMA only. */
	TDSCDMA_ONLY,
	/** TD-SCDMA and WCDMA. */
	TDSCDMA_WCDMA,
	/** LTE and TD-SCDMA. */
	LTE_TDSCDMA,
	/** TD-SCDMA and GSM. */
	TDSCDMA_GSM,
	/** LTE, TD-SCDMA and GSM. */
	LTE_TDSCDMA_GSM,
	/** TD-SCDMA, GSM and WCDMA. */
	TDSCDMA_GSM_WCDMA,
	/** LTE, TD-SCDMA and WCDMA. */
	LTE_TDSCDMA_WCDMA,
	/** LTE, TD-SCDMA, GSM and WCDMA. */
	LTE_TDSCDMA_GSM_WCDMA,
	/** TD-SCDMA, CDMA, EVDO, GSM and WCDMA. */
	TDSCDMA_CDMA_EVDO_GSM_WCDMA,
	/** LTE, TD-SCDMA, CDMA, EVDO, GSM and WCDMA. */
	LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA,
	/** 5G only. */
	NR_ONLY,
	/** LTE and 5G. */
	NR_LTE, NR_LTE_CDMA_EVDO,
	/** LTE, GSM/WCDMA and 5G. */
	NR_LTE_GSM_WCDMA,
	/** LTE, CDMA, EVDO, GSM/WCDMA and 5G. */
	NR_LTE_CDMA_EVDO_GSM_WCDMA,
	/** LTE, WCDMA and 5G. */
	NR_LTE_WCDMA,
	/** LTE, TD-SCDMA and 5G. */
	NR_LTE_TDSCDMA,
	/** LTE, TD-SCDMA, GSM and 5G. */
	NR_LTE_TDSCDMA_GSM,
	/** LTE, TDSCDMA, WCDMA and 5G. */
	NR_LTE_TDSCDMA_WCDMA,
	/** LTE, TDSCDMA, GSM/WCDMA and 5G. */
	NR_LTE_TDSCDMA_GSM_WCDMA,
	/** LTE, TDSCDMA, CDMA, EVDO, GSM/WCDMA and 5G. */
	NR_LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA;

}
