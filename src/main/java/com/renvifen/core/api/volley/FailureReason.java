/*
 * Plain holder pairing a failure category with an API error and an optional extra object; the
 * category separates server-reported API errors from network errors and everything else. Fields
 * are public and mutable, and the two-argument constructor leaves extra null.
 */
package com.renvifen.core.api.volley;

import com.renvifen.core.api.APIError;

/**
 * Wraps the Failure type
 */
public class FailureReason {

    private static final String TAG = FailureReason.class.getCanonicalName();

    public FailureType failureType;

    public APIError apiError;

    public Object extra;

    public FailureReason(FailureType failureType, APIError apiError, Object extra) {
        this.failureType = failureType;
        this.apiError = apiError;
        this.extra = extra;
    }

    public FailureReason(FailureType failureType, APIError apiError) {
        this.failureType = failureType;
        this.apiError = apiError;
    }

    public enum FailureType {
        API_ERROR, NETWORK_ERROR, OTHER
    }
}
