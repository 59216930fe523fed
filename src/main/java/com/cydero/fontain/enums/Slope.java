/*
 * Font lookup matches each constant's italic flag against a face's slope.
 */
package com.cydero.fontain.enums;

/**
 * Upright or slanted faces.
 */
public enum Slope {
    NORMAL(false),
    ITALIC(true);

    public final boolean italic;

    Slope(boolean italic) {
        this.italic = italic;
    }
}
