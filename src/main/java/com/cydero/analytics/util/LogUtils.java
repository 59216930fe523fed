/*
 * Sends log text to one static Logger, which starts as Logger.NONE; while it is NONE every logging
 * method returns at once without formatting anything. Exception logging writes the stack trace as
 * text, then passes the Throwable itself to the logger.
 */
package com.cydero.analytics.util;

import com.cydero.analytics.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

public class LogUtils {
    private static Logger logger = Logger.NONE;

    /**
     * Null resets the field to Logger.NONE, so it is never null and the identity checks below
     * hold.
     */
    public static void setLogger(Logger logger) {
        if (logger == null) {
            LogUtils.logger = Logger.NONE;
        } else {
            LogUtils.logger = logger;
        }
    }

    /**
     * Passes msg unformatted, so a '%' in it is printed as it is.
     */
    public static void log(String msg) {
        if (logger != Logger.NONE) {
            logger.log(msg);
        }
    }

    public static void log(String msg, Object... objects) {
        if (logger != Logger.NONE) {
            logger.log(String.format(msg, objects));
        }
    }

    public static void visibleLog(String msg, Object... objects) {
        if (logger != Logger.NONE) {
            logger.visibleLog(String.format(msg, objects));
        }
    }

    public static void logException(Throwable t, String msg, Object... objects) {
        if (logger != Logger.NONE) {
            String text;
            try {
                text = String.format(msg, objects);
            } catch (IllegalFormatException e) {
                text = msg;
            }
            logger.log(String.format("ERROR: %s", text));
            logException(t);
        }
    }

    public static void logException(Throwable t) {
        if (logger != Logger.NONE) {
            if (t != null) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                logger.log(sw.toString());
                logger.logException(t);
            }
        }
    }
}
