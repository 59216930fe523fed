/*
 * Three request modes, each tagged with an ascending integer value.
 */
package com.renvifen.core.api.batching;

public enum RequestMode {
    LOW(1),
    HIGH(2),
    ALONE(3);

    private int value;

    private RequestMode(int value) {
        this.value = value;
    }
}
