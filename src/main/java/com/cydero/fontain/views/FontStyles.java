package com.cydero.fontain.views;

import android.graphics.Typeface;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;

/**
 * Maps a view's text style (android:textStyle, or the style passed to setTypeface) to a face of
 * the default font family: bold to Weight.BOLD, otherwise Weight.NORMAL; italic to the italic
 * face.
 */
final class FontStyles {
    private FontStyles() {
    }

    /**
     * The default family's typeface for the style, or null when Fontain has no font for it.
     */
    static Typeface typefaceForStyle(int style) {
        if (!Fontain.isInitialized()) {
            return null;
        }
        Weight weight = (style & Typeface.BOLD) != 0 ? Weight.BOLD : Weight.NORMAL;
        boolean italic = (style & Typeface.ITALIC) != 0;
        Font font = Fontain.getDefaultFontFamily().getFont(weight.value, Width.NORMAL.value, italic);
        return font == null ? null : font.getTypeFace();
    }

    static boolean isFontainTypeface(Typeface typeface) {
        return typeface != null && Fontain.isInitialized()
                && Fontain.getFontManager().getFont(typeface) != null;
    }

    static int styleOf(Typeface typeface) {
        return typeface == null ? Typeface.NORMAL : typeface.getStyle();
    }
}
