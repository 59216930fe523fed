/*
 * Checked exception that wraps another throwable as its cause.
 */
package com.renvifen.core.api;

public class RenviFenRuntimeException extends Exception {
    public RenviFenRuntimeException(Throwable cause) {
        super(cause);
    }
}
