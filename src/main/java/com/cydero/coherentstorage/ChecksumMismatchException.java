package com.cydero.coherentstorage;

/**
 * Thrown when a stored value does not match the checksum stored with it.
 */
public class ChecksumMismatchException extends Exception {
    public ChecksumMismatchException() {
        super();
    }
}
