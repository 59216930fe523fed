/*
 * Prints each message as one line "<tag> <message>", sending debug, info and verbose to standard
 * output and error, warning and wtf to standard error. Format overloads run String.format and fall
 * back to the raw text when the format does not match its arguments.
 */
package com.renvifen.jarcore.util.log;

import java.util.IllegalFormatException;

public class StdioLogger implements ILogger {

    public StdioLogger() {

    }

    @Override
    public void d(String TAG, String message) {
        out(TAG, message);
    }

    @Override
    public void e(String TAG, String message) {
        err(TAG, message);
    }

    @Override
    public void e(String TAG, String message, Throwable e) {
        // Prints the same line as the two-argument e; the throwable itself is not written.
        err(TAG, message);
    }

    @Override
    public void i(String TAG, String message) {
        out(TAG, message);
    }

    @Override
    public void v(String TAG, String message) {
        out(TAG, message);
    }

    @Override
    public void w(String TAG, String message) {
        err(TAG, message);
    }

    @Override
    public void wtf(String TAG, String message) {
        err(TAG, message);
    }

    private void err(String TAG, String message) {
        System.err.println(msg(TAG, message));
    }

    private void out(String TAG, String message) {
        System.out.println(msg(TAG, message));
    }

    /**
     * Plain concatenation, so tag "Net" and message "ok" give "Net ok", and a null part prints as
     * "null".
     */
    private String msg(String TAG, String message) {
        return TAG + " " + message;
    }

    /**
     * On an IllegalFormatException the raw format is printed at debug and once more on standard
     * error; a null format throws NullPointerException, which is not caught.
     */
    @Override
    public void d(String TAG, String message, Object... arguments) {
        try {
            d(TAG, String.format(message, arguments));
        } catch (IllegalFormatException e) {
            d(TAG, message);
            e(TAG, message, e);
        }
    }

    @Override
    public void e(String TAG, String message, Object... arguments) {
        try {
            e(TAG, String.format(message, arguments));
        } catch (IllegalFormatException e) {
            e(TAG, message, e);
        }
    }

    @Override
    public void e(String TAG, String message, Throwable e, Object... arguments) {
        try {
            // The formatted message goes with the caller's throwable; if formatting fails the
            // format exception takes its place, and either way only the text is printed.
            e(TAG, String.format(message, arguments), e);
        } catch (IllegalFormatException e1) {
            e(TAG, message, e1);
        }
    }

    @Override
    public void i(String TAG, String message, Object... arguments) {
        try {
            i(TAG, String.format(message, arguments));
        } catch (IllegalFormatException e) {
            e(TAG, message, e);
        }
    }

    @Override
    public void v(String TAG, String message, Object... arguments) {
        try {
            v(TAG, String.format(message, arguments));
        } catch (IllegalFormatException e) {
            e(TAG, message, e);
        }
    }

    @Override
    public void w(String TAG, String message, Object... arguments) {
        try {
            w(TAG, String.format(message, arguments));
        } catch (IllegalFormatException e) {
            e(TAG, message, e);
        }
    }

    @Override
    public void wtf(String TAG, String message, Object... arguments) {
        try {
            wtf(TAG, String.format(message, arguments));
        } catch (IllegalFormatException e) {
            e(TAG, message, e);
        }
    }
}
