package com.cydero.fontain.enums;

/**
 * Font widths, valued on the OpenType usWidthClass scale (5 normal).
 */
public enum Width {
    NORMAL(5);

    public final int value;

    Width(int value) {
        this.value = value;
    }
}
