/*
 * Codes for why no ad was delivered. main prints a version banner from hard-coded strings
 * duplicating the AdParameters getVersion, getBuildNumber and getBuildDate values, so update both
 * together.
 */
package com.qualara.sdk;

public enum NoAdReason {
	noAd,
	error,
	ERROR_AUTHENTICATION,
	ERROR_BAD_URL,
	ERROR_CONNECT,
	ERROR_FAILED_SSL_HANDSHAKE,
	ERROR_FILE,
	ERROR_FILE_NOT_FOUND,
	ERROR_HOST_LOOKUP,
	ERROR_IO,
	ERROR_PROXY_AUTHENTICATION,
	ERROR_REDIRECT_LOOP,
	ERROR_TIMEOUT,
	ERROR_TOO_MANY_REQUESTS,
	ERROR_UNKNOWN,
	ERROR_UNSUPPORTED_AUTH_SCHEME,
	ERROR_UNSUPPORTED_SCHEME,
	ERROR_AD_DIMENSIONS_NOT_SET,
	ERROR_INVALID_APPID;
	
	public static void main(String[] args)
	{
		System.out.println(String.format("RhythmSDK %s (%s %s)", "5.7", "67231", "09/30/2014 12:27 AM"));
	}
};
