package com.cydero.fontain.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the default font family of Fontain. Its weight and slope follow its text style:
 * android:textStyle in the layout, or the style given to setTypeface(Typeface, int).
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        applyFontainTypeface();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontainTypeface();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontainTypeface();
    }

    private void applyFontainTypeface() {
        Typeface typeface = FontStyles.initialTypeface(this);
        if (typeface != null) {
            super.setTypeface(typeface);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        Typeface typeface = FontStyles.typefaceForStyle(this, style);
        if (typeface != null) {
            super.setTypeface(typeface);
        } else {
            super.setTypeface(tf, style);
        }
    }
}
