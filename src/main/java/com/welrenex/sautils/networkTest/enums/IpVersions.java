package com.welrenex.sautils.networkTest.enums;

/** The IP Versions.*/
public enum IpVersions {
	/** Unknown.*/
	Unknown,
	/** IP version 4.*/
	IPv4,
	/** IP version 6.*/
	IPv6;
}
