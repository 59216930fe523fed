package com.cydero.coherentstorage;

/**
 * Thrown by CoherentStorage.get when a key is not in the memory cache and the storage is set to
 * treat that as an error.
 */
public class CacheMissException extends RuntimeException {
    public CacheMissException() {
        super();
    }
}
