// Stand-in for the AppNexus Prebid SDK classes missing from the tree: only the members this program uses.
package com.appnexus.prebid.utils;

/**
 * Receives the SDK's log messages at or above {@link #getLogLevel()}.
 */
public interface LogListener {
    void onReceiveMessage(LOG_LEVEL level, String component, String message);

    void onReceiveMessage(LOG_LEVEL level, String component, String message, Throwable throwable);

    LOG_LEVEL getLogLevel();
}
