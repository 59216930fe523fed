/*
 * Callback a hole puncher runs after its holes are recomputed.
 */
package com.cydero.shadynasty.interfaces;

public interface InvalidationListener {
    void onInvalidated();
}
