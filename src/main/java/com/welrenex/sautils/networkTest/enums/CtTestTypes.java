package com.welrenex.sautils.networkTest.enums;

/** The type of Connectivity Test to be conducted against the server.*/
public enum CtTestTypes {
	/** SSL-Handshake test using an own trust store.*/
	SSLOwnTs,
	/** SSL-Handshake test using the device trust store.*/
	SSLDeviceTs,
	/** SSL-Handshake test trusting all certificates.*/
	SSLTrustAll,
	/** Not set.*/
	Unknown;
}
