/*
 * Draws cut-out holes onto a canvas, tests points against them, and reports invalidations.
 */
package com.cydero.shadynasty.interfaces;

import android.graphics.Canvas;

public interface HolePuncher {
    void punchHoles(Canvas canvas);

    boolean isPunched(int xPos, int yPos);

    void setInvaldiationListener(InvalidationListener listener);
}
