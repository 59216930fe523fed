package com.cydero.fontain.interfaces;

import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;

/**
 * The faces of one named family. getFont picks the face closest to what is asked: the right
 * slope first, then the nearest width, then the nearest weight. A family without faces gives null.
 */
public interface FontFamily {

    String getName();

    /**
     * The regular face: normal weight, width and slope.
     */
    Font getFont();

    Font getFont(Weight weight, Width width, Slope slope);

    /**
     * @param weight OpenType weight class, e.g. Weight.BOLD.value
     * @param width  OpenType width class, e.g. Width.NORMAL.value
     */
    Font getFont(int weight, int width, boolean italic);
}
