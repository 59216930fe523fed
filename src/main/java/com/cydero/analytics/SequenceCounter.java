package com.cydero.analytics;

/**
 * Number of the next batch sent from this device.
 */
interface SequenceCounter {
    int incrementAndGet();

    int get();
}
