package com.cydero.utils;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Events held back until they can be delivered; sendPendingEvents hands each to the consumer in
 * arrival order and forgets them.
 */
public class UnityEventList<T> {
    private final List<T> events = new ArrayList<>();

    public synchronized void addEvent(T event) {
        events.add(event);
    }

    public void sendPendingEvents(Consumer<T> consumer) {
        List<T> pending;
        synchronized (this) {
            pending = new ArrayList<>(events);
            events.clear();
        }
        for (T event : pending) {
            consumer.accept(event);
        }
    }
}
