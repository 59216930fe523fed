package com.cydero.analytics.queue;

/**
 * What a queue's peekUpTo returns: the entries read and how many bytes they take.
 */
public abstract class Packet<T> {
    public abstract T getObject();

    public abstract long getSizeInBytes();
}
