package com.cydero.analytics.queue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an entry of a file queue to bytes and reads it back.
 */
public interface Converter<T> {
    T from(InputStream inputStream) throws IOException;

    void toStream(T o, OutputStream bytes) throws IOException;
}
