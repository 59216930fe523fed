/*
 * Pairs a platform Typeface with its weight, width and slope, so that FontFamilyImpl can score it
 * against a request and FontManagerImpl can find it again by typeface.
 */
package com.cydero.fontain;

import android.graphics.Typeface;

import com.cydero.fontain.interfaces.Font;

/**
 * A typeface with the weight, width and slope read from its font file.
 */
class FontImpl implements Font {
    private final Typeface typeface;
    /**
     * Weight and width use the usWeightClass and usWidthClass scales, e.g. 400 and 5 for a regular
     * file.
     */
    private final int weight;
    private final int width;
    private final boolean italic;

    FontImpl(Typeface typeface, int weight, int width, boolean italic) {
        this.typeface = typeface;
        this.weight = weight;
        this.width = width;
        this.italic = italic;
    }

    @Override
    public Typeface getTypeFace() {
        return typeface;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isItalic() {
        return italic;
    }

    @Override
    public String toString() {
        return "Font{weight=" + weight + ", width=" + width + ", italic=" + italic + "}";
    }
}
