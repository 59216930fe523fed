package com.cydero.analytics.model;

/**
 * Events of higher priority are sent first; each priority has its own queue.
 */
public enum EventPriority {
    MEDIUM(1),
    HIGH(2);

    private final int value;

    EventPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The priority with the given value, or null if none has it.
     */
    public static EventPriority fromValue(int value) {
        for (EventPriority priority : values()) {
            if (priority.value == value) {
                return priority;
            }
        }
        return null;
    }
}
