package com.cydero.analytics.queue;

/**
 * Packet holding the entries and their byte size as given.
 */
class NormalPacket<T> extends Packet<T> {
    private final T object;
    private final long sizeInBytes;

    NormalPacket(T object, long sizeInBytes) {
        this.object = object;
        this.sizeInBytes = sizeInBytes;
    }

    @Override
    public T getObject() {
        return object;
    }

    @Override
    public long getSizeInBytes() {
        return sizeInBytes;
    }
}
