/*
 * Logging contract with one method per level, plus overloads that take a format and its arguments.
 */
package com.renvifen.jarcore.util.log;

public interface ILogger {

    void d(String TAG, String message);

    void d(String tag, String format, Object... arguments);

    void e(String TAG, String message);

    /**
     * A call with a Throwable as third argument binds here rather than to the varargs e, since
     * Java prefers non-varargs matches.
     */
    void e(String TAG, String message, Throwable e);

    void e(String TAG, String message, Throwable e, Object... arguments);

    void e(String tag, String format, Object... arguments);

    void i(String TAG, String message);

    void i(String tag, String format, Object... arguments);

    void v(String TAG, String message);

    void v(String tag, String format, Object... arguments);

    void w(String TAG, String message);

    void w(String tag, String format, Object... arguments);

    void wtf(String TAG, String message);

    void wtf(String tag, String format, Object... arguments);
}
