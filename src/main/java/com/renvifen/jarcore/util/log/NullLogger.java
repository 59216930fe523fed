/*
 * Discards everything: each ILogger method has an empty body, so it can be passed wherever a
 * logger is required but no output is wanted.
 */
package com.renvifen.jarcore.util.log;

public class NullLogger implements ILogger {

    @Override
    public void w(String TAG, String message) {

    }

    @Override
    public void wtf(String TAG, String message) {

    }

    @Override
    public void d(String TAG, String message) {

    }

    @Override
    public void e(String TAG, String message) {

    }

    @Override
    public void e(String TAG, String message, Throwable e) {

    }

    @Override
    public void i(String TAG, String message) {

    }

    @Override
    public void v(String TAG, String message) {

    }

    /**
     * The format overloads never call String.format, so mismatched or null arguments cost nothing
     * and cannot throw here.
     */
    @Override
    public void d(String TAG, String message, Object... arguments) {

    }

    @Override
    public void e(String TAG, String message, Object... arguments) {

    }

    @Override
    public void e(String TAG, String message, Throwable e, Object... arguments) {

    }

    @Override
    public void i(String TAG, String message, Object... arguments) {

    }

    @Override
    public void v(String TAG, String message, Object... arguments) {

    }

    @Override
    public void w(String TAG, String message, Object... arguments) {

    }

    @Override
    public void wtf(String TAG, String message, Object... arguments) {

    }
}
