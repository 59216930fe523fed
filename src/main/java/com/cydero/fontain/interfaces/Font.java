package com.cydero.fontain.interfaces;

import android.graphics.Typeface;

/**
 * One face of a font family: its typeface with the weight, width and slope it was made for.
 */
public interface Font {

    Typeface getTypeFace();

    /**
     * OpenType usWeightClass of the face (400 regular, 700 bold).
     */
    int getWeight();

    /**
     * OpenType usWidthClass of the face (5 normal).
     */
    int getWidth();

    boolean isItalic();
}
