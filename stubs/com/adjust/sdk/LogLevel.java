// Stand-in for the Adjust SDK's log levels, named by the app's ADJUST_LOGGING string.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
