package com.cydero.adapper.animation.interfaces;

/**
 * Puts a view back the way it was before an animation changed it.
 */
public interface ViewResetter {
    void resetView();
}
