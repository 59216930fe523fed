/*
 * Build kinds, each with a fixed int code that MessageDto serializes in place of the enum.
 */
package com.cydero.analytics.model;

public enum BuildType {
    DEBUG(0),
    PRODUCTION(1),
    AD_HOC(2);

    private final int value;

    BuildType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
