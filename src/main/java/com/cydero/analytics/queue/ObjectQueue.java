/*
 * Contract for a queue consumed in batches: peekUpTo returns a byte-limited batch from the front
 * and removeFirst drops a count of entries from the head.
 */
package com.cydero.analytics.queue;

import java.io.IOException;
import java.util.List;

public interface ObjectQueue<T> {
    void add(T entry) throws IOException;

    int size() throws IOException;

    void removeFirst(int n) throws IOException;

    long sizeInBytes() throws IOException;

    Packet<List<T>> peekUpTo(long maxSizeInBytes) throws IOException;
}
