/*
 * Holds entries in memory in insertion order, appending at the tail and removing from the head.
 * Sizes come from MessagePack-serializing each entry again on every call, and an entry that fails
 * to serialize counts as zero bytes.
 */
package com.cydero.analytics.queue;

import com.cydero.analytics.util.MsgPackUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InMemoryObjectQueue<T> implements ObjectQueue<T> {
    private final LinkedList<T> entries = new LinkedList<>();

    @Override
    public void add(T entry) {
        entries.addLast(entry);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public void removeFirst(int n) {
        // Rejects n below 0 or above the current size; n equal to 0 removes nothing.
        if (n < 0 || n > entries.size()) {
            throw new ArrayIndexOutOfBoundsException("Requested index " + n + " but list has " + entries.size());
        }
        synchronized (entries) {
            for (int i = 0; i < n; i++) {
                entries.removeFirst();
            }
        }
    }

    @Override
    public long sizeInBytes() throws IOException {
        long size = 0;
        for (T t : entries) {
            size += MsgPackUtil.sizeInBytes(t);
        }
        return size;
    }

    /**
     * Returns the longest leading run of entries whose sizes fit the limit, so sizes 40, 50, 30
     * with a limit of 100 give the first two with a total of 90. If the head entry alone exceeds
     * the limit the result is null, and an empty queue yields a packet holding a null list and
     * size 0.
     */
    @Override
    public Packet<List<T>> peekUpTo(long maxSizeInBytes) {
        long totalSize = 0;
        List<T> result = null;
        for (T t : entries) {
            long tSize = MsgPackUtil.sizeInBytes(t);
            if (totalSize + tSize <= maxSizeInBytes) {
                totalSize += tSize;
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(t);
            } else {
                if (result == null) {
                    return null;
                } else {
                    break;
                }
            }
        }
        return new NormalPacket<>(result, totalSize);
    }
}
