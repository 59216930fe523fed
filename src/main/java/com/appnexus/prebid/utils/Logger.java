/*
 * Two routes for log messages: registered listeners, and the Android platform log. Each public
 * level method drops null messages, hands the rest to notifyListeners and then to logPlatform, in
 * that order. The listeners list is static and shared by all callers, and dispatch reads it under
 * the class lock.
 */
package com.appnexus.prebid.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class Logger {
    public static String LOGTAG = "PRE-BID";
    private static final ArrayList<LogListener> listeners = new ArrayList<LogListener>();

    private static synchronized void notifyListeners(LOG_LEVEL level, String component, String message) {
        dispatch(level, component, message, null);
    }

    /**
     * Delivers one message to every listener whose threshold it meets, with the throwable overload
     * used only when one is supplied.
     */
    private static synchronized void dispatch(LOG_LEVEL level, String component, String message, Throwable throwable) {
        Iterator iterator = listeners.iterator();

        // The inner do-while skips listeners until one accepts the level, and the loop returns
        // once the iterator runs out, so an empty list delivers nothing.
        while (true) {
            LogListener listener;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                listener = (LogListener) iterator.next();
            } while (level.ordinal() < listener.getLogLevel().ordinal());

            if (throwable != null) {
                listener.onReceiveMessage(level, component, message, throwable);
            } else {
                listener.onReceiveMessage(level, component, message);
            }
        }
    }

    /**
     * Writes to the platform log only when logging at this level is enabled for either the
     * component tag or LOGTAG. The message is still tagged with the component.
     */
    private static void logPlatform(String component, String message, int level, Throwable throwable) {
        if (Log.isLoggable(component, level) || Log.isLoggable(LOGTAG, level)) {
            if (throwable != null) {
                // A level outside the five handled cases matches no branch and writes nothing.
                switch (level) {
                    case Log.VERBOSE:
                        Log.v(component, message, throwable);
                        break;
                    case Log.DEBUG:
                        Log.d(component, message, throwable);
                        break;
                    case Log.INFO:
                        Log.i(component, message, throwable);
                        break;
                    case Log.WARN:
                        Log.w(component, message, throwable);
                        break;
                    case Log.ERROR:
                        Log.e(component, message, throwable);
                        break;
                }
            } else {
                switch (level) {
                    case Log.VERBOSE:
                        Log.v(component, message);
                        break;
                    case Log.DEBUG:
                        Log.d(component, message);
                        break;
                    case Log.INFO:
                        Log.i(component, message);
                        break;
                    case Log.WARN:
                        Log.w(component, message);
                        break;
                    case Log.ERROR:
                        Log.e(component, message);
                        break;
                }
            }
        }
    }

    public static void d(String component, String message) {
        if (message != null) {
            notifyListeners(LOG_LEVEL.D, component, message);
            logPlatform(component, message, Log.DEBUG, null);
        }
    }

    public static void v(String component, String message) {
        if (message != null) {
            notifyListeners(LOG_LEVEL.V, component, message);
            logPlatform(component, message, Log.VERBOSE, null);
        }
    }

    public static void w(String component, String message) {
        if (message != null) {
            notifyListeners(LOG_LEVEL.W, component, message);
            logPlatform(component, message, Log.WARN, null);
        }
    }
}
