/*
 * Sends every message to two places: appended with a timestamp to a text file on external storage,
 * and forwarded to a StdioLogger. Format overloads build the text first and then go through the
 * plain methods, so file and console get the same string. If the file cannot be opened, only
 * console output remains.
 */
package com.renvifen.jarcore.util.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;

/**
 * Logs to the file {@link #FILENAME} on external storage. Uses a logger to also
 * log to the android logcat.
 */
public class FileLogger implements ILogger {

    private static final String TAG = FileLogger.class.getCanonicalName();
    public static final String FILENAME = "/Download/logs.txt";

    private ILogger logger = new StdioLogger();
    /**
     * Stays null when opening fails, which turns write into a no-op.
     */
    private FileWriter writer;

    public FileLogger() {
        try {
            // File(parent, child) resolves the leading slash under the external storage root, not
            // the filesystem root.
            File file = new File(Environment.getExternalStorageDirectory(), FILENAME);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps entries from earlier runs instead of truncating the file.
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            logger.e(TAG, "Log output file couldn't be opened.", e);
        }
    }

    private void write(String TAG, String message) {
        if (writer != null) {
            try {
                // Each entry is two lines, "<date> : <tag>" then the message, so tag "Net" and
                // message "ok" give "<date> : Net" and "ok"; a new SimpleDateFormat per call uses
                // the default pattern and locale.
                writer.write(new SimpleDateFormat().format(new Date()) + " : " + TAG);
                writer.write("\n");
                writer.write(message);
                writer.write("\n");
                // Flushing per entry pushes it to the file at once rather than leaving it in the
                // writer's buffer.
                writer.flush();
            } catch (IOException e) {
                // Reported only through the inner logger under the caller's tag; calling this.e
                // would re-enter write with the same failing writer.
                logger.e(TAG, "exception while writing", e);
            }
        }
    }

    @Override
    public void d(String TAG, String message) {
        write(TAG, message);
        logger.d(TAG, message);
    }

    @Override
    public void e(String TAG, String message) {
        write(TAG, message);
        logger.e(TAG, message);
    }

    @Override
    public void e(String TAG, String message, Throwable e) {
        write(TAG, message);
        logger.e(TAG, message, e);
    }

    @Override
    public void i(String TAG, String message) {
        write(TAG, message);
        logger.i(TAG, message);
    }

    @Override
    public void v(String TAG, String message) {
        write(TAG, message);
        logger.v(TAG, message);
    }

    @Override
    public void w(String TAG, String message) {
        write(TAG, message);
        logger.w(TAG, message);
    }

    @Override
    public void wtf(String TAG, String message) {
        write(TAG, message);
        logger.wtf(TAG, message);
    }

    @Override
    public void d(String TAG, String message, Object... arguments) {
        // Formats first; an IllegalFormatException, such as "%d" with a String argument, logs the
        // raw format at debug and then again as an error with the exception, so the file gets the
        // raw text twice.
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
            // The formatted text and the caller's throwable go to the Throwable overload; on a bad
            // format the format exception replaces the caller's throwable in the log.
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
