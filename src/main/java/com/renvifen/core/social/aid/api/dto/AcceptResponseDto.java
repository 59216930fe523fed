package com.renvifen.core.social.aid.api.dto;

import com.renvifen.core.api.APIError;

/**
 * The individual response to an accept request
 */
public class AcceptResponseDto {
    private static final String TAG = AcceptResponseDto.class.getCanonicalName();

    /**
     * A missing field reads as false, so an entry without isSuccess counts as failed. When it is
     * true, error is expected to be null.
     */
    private boolean isSuccess;
    private APIError error;

    /**
     * Accept request returns 200, even if one or all request are not valid.
     * The return value indecates if the acceptence was successful
     *
     * @return
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Describes details of any {@link #isSuccess()} failure.
     * Only populated if {@link #isSuccess()} is false.
     *
     * @return Details of the failure
     */
    public APIError getError() {
        return error;
    }
}
