/*
 * Names a non-standard HTTP status, 569 for maintenance mode, and exposes its number through
 * getStatusCode.
 */
package com.renvifen.core.api.enums;

public enum ExtendedHttpStatus
{
    // Extended error codes
    MAINTENANCE_MODE(569);

    private int statusCode;

    private ExtendedHttpStatus(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}
