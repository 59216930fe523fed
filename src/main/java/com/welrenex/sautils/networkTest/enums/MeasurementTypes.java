package com.welrenex.sautils.networkTest.enums;

/** A list of all possible measurement types.*/
public enum MeasurementTypes {
	/** Measurement type is not set or cannot be determined.*/
	Unknown,
	/** A measurement of HTTP connections.*/
	HTTP,
	/** A measurement of HTTPS connections.*/
	HTTPS,
	/** A measurement of HTTP connections with data transfer.*/
	HTTP_FD,
	/** A measurement of HTTPS connections with data transfer.*/
	HTTPS_FD,
	/** A measurement of TCP connections.*/
	TCP20000,
	/** A measurement of TCP connections with data transfer.*/
	TCP20000_FD,
	/** Ping test measurement.*/
	IPING,
	/** Ping test measurements, using an API.*/
	APIIPING,
	/** Ping test measurement.*/
	TPING,
	/** A measurement of file downloading via FTP.*/
	FTP_FD,
	/** A measurement of file transfer via FTP.*/
	FTP_FT,
	/** A measurement of file downloading via FTPS. */
	FTPS_FD,
	/** A measurement of file transfer via FTPS. */
	FTPS_FT,
	/** A measurement of a file transfer using UDP. */
	UDP_FT,
	/** A UDP measurement in receive direction. */
	UDP_FP_RX,
	/** A UDP measurement in transmit direction. */
	UDP_FP_TX,
	/** A measurement of a full HTTP file download. */
	HTTP_FILE_DOWNLOAD
}
