/*
 * Exception for a failed batch that holds either an HTTP status code or a wrapped cause, depending
 * on which constructor built it.
 */
package com.renvifen.core.api.batching;

public class BatchedRequestError extends Exception {
    private static final String TAG = BatchedRequestError.class.getCanonicalName();

    private int statusCode;

    public BatchedRequestError(int statusCode) {
        this.statusCode = statusCode;
    }

    public BatchedRequestError(Throwable cause) {
        super(cause);
    }
}
