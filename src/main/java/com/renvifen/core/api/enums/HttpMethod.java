/*
 * Pairs each of four HTTP verbs with an int code from 0 to 3, which getVolleyValue returns.
 */
package com.renvifen.core.api.enums;

public enum HttpMethod
{
	GET(0),
	POST(1),
	PUT(2),
	DELETE(3);
	
	private int volleyValue;
	
	private HttpMethod(int volleyValue)
	{
		this.volleyValue = volleyValue;
	}
	
	public int getVolleyValue()
	{
		return volleyValue;
	}
}
