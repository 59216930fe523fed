package com.cydero.fontain;

import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.cydero.fontain.interfaces.FontFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FontFamilyImpl implements FontFamily {
    private final String name;
    private final List<Font> fonts = new ArrayList<>();

    FontFamilyImpl(String name) {
        this.name = name;
    }

    void addFont(Font font) {
        fonts.add(font);
    }

    List<Font> getFonts() {
        return Collections.unmodifiableList(fonts);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Font getFont() {
        return getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL);
    }

    @Override
    public Font getFont(Weight weight, Width width, Slope slope) {
        return getFont(weight.value, width.value, slope.italic);
    }

    /**
     * The closest face: a wrong slope costs more than any width difference, and a width step more
     * than any weight difference. Between two weights equally far away, the heavier one wins when
     * asking for bold-ish weights (above 400) and the lighter one otherwise.
     */
    @Override
    public Font getFont(int weight, int width, boolean italic) {
        Font best = null;
        long bestScore = Long.MAX_VALUE;
        for (Font font : fonts) {
            long score = (font.isItalic() != italic ? 1000000L : 0L)
                    + Math.abs(font.getWidth() - width) * 10000L
                    + Math.abs(font.getWeight() - weight) * 2L;
            boolean wrongSide = weight > Weight.NORMAL.value ? font.getWeight() < weight : font.getWeight() > weight;
            if (wrongSide) {
                score += 1;
            }
            if (score < bestScore) {
                bestScore = score;
                best = font;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return "FontFamily{" + name + ", " + fonts + "}";
    }
}
