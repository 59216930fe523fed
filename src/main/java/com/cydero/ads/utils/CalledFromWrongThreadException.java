package com.cydero.ads.utils;

/**
 * Logged when a load or show method is called off the UI thread.
 */
public class CalledFromWrongThreadException extends RuntimeException {
    public CalledFromWrongThreadException() {
        super("Only the UI thread may load or show ads");
    }
}
