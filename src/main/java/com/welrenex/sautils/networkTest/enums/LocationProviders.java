package com.welrenex.sautils.networkTest.enums;

/** The Location Provider types (0=UNKNOWN, 1=GPS, 2=NETWORK, 3=FUSED, 4=RAILNET). */
public enum LocationProviders {

	/** Location provider unknown. */
	Unknown,
	/** GPS location provider. */
	Gps,
	/** Network location provider. */
	Network,
	/** Fused location provider. */
	Fused,
	/** Rail-Net provider. */
	RailNet,;
}
