package com.cydero.ads.utils.logging;

/**
 * Receives every entry AdLog records.
 */
public interface AdLogger {
    void log(LogEntry entry);
}
