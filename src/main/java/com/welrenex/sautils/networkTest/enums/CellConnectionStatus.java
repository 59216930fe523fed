package com.welrenex.sautils.networkTest.enums;

/** The cellular connection status/role. */
public enum CellConnectionStatus {
	/** Cell is not connected and not registered. */
	None,
	/** Cell is the primary serving cell. */
	Primary,
	/** Cell is a secondary serving cell. */
	Secondary,
	/** Unknown cell connection status. */
	Unknown;
}
