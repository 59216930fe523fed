/*
 * Timber debug tree that stops a badly formed format string from throwing out of a log call. Each
 * override calls the parent and catches IllegalFormatException. The non-error levels re-log the
 * raw message at error level, and the error levels print the stack trace.
 */
package com.renvifen.jarcore.util.log;

import java.util.IllegalFormatException;

import timber.log.Timber;

public class AndroidLogger extends Timber.DebugTree {

    @Override
    public void v(String msg, Object... args) {
        try {
            super.v(msg, args);
        } catch (IllegalFormatException e) {
            // Calls this class's own e(Throwable, String) with no args, so the failure goes
            // through the guarded error path.
            e(e, msg);
        }
    }

    @Override
    public void d(String msg, Object... args) {
        try {
            super.d(msg, args);
        } catch (IllegalFormatException e) {
            e(e, msg);
        }
    }

    @Override
    public void d(Throwable t, String msg, Object... args) {
        try {
            super.d(t, msg, args);
        } catch (IllegalFormatException e) {
            e(e, msg);
        }
    }

    @Override
    public void i(String msg, Object... args) {
        try {
            super.i(msg, args);
        } catch (IllegalFormatException e) {
            e(e, msg);
        }
    }

    @Override
    public void w(String msg, Object... args) {
        try {
            super.w(msg, args);
        } catch (IllegalFormatException e) {
            e(e, msg);
        }
    }

    @Override
    public void e(String msg, Object... args) {
        try {
            super.e(msg, args);
        } catch (IllegalFormatException e) {
            // There is no lower fallback here, so print to standard error instead of calling e
            // again.
            e.printStackTrace();
        }
    }

    @Override
    public void e(Throwable t, String msg, Object... args) {
        try {
            super.e(t, msg, args);
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }
}
