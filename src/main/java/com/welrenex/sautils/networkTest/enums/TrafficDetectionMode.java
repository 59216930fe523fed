package com.welrenex.sautils.networkTest.enums;

/**
 *  The Traffic Detection mode. 0=Auto, 1=Legacy.
 */
public enum TrafficDetectionMode  {
	/**
	 * The detection method is decided automatically.
	 */
	Auto,
	/** Legacy traffic detection. */
	Legacy;

}
