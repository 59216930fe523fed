package com.cydero.analytics;

/**
 * Arranges for the queued events to be flushed some time later.
 */
interface FlushScheduler {
    void schedule();
}
