package com.cydero.fontain.views;

import android.graphics.Typeface;
import android.widget.TextView;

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

    /**
     * The face a view applies once constructed, for the text style it was inflated with; null keeps
     * its typeface (in the layout editor, or when setTypeface(Typeface, int) already chose a face).
     */
    static Typeface initialTypeface(TextView view) {
        if (view.isInEditMode()) {
            return null;
        }
        Typeface current = view.getTypeface();
        if (isFontainTypeface(current)) {
            // setTypeface(Typeface, int) already chose the face for the layout's text style.
            return null;
        }
        return typefaceForStyle(styleOf(current));
    }

    /**
     * The face a view's setTypeface(Typeface, int) applies for the style; null falls back to the
     * given typeface.
     */
    static Typeface typefaceForStyle(TextView view, int style) {
        return view.isInEditMode() ? null : typefaceForStyle(style);
    }

    static boolean isFontainTypeface(Typeface typeface) {
        return typeface != null && Fontain.isInitialized()
                && Fontain.getFontManager().getFont(typeface) != null;
    }

    static int styleOf(Typeface typeface) {
        return typeface == null ? Typeface.NORMAL : typeface.getStyle();
    }
}
