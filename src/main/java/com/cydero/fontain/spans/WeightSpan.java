package com.cydero.fontain.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.cydero.fontain.interfaces.FontFamily;

/**
 * Draws the spanned text in the given weight of the default font family, keeping the slope (and
 * the width, when the current typeface is one of Fontain's) of the text around it.
 */
public class WeightSpan extends MetricAffectingSpan {
    private final Weight weight;

    public WeightSpan(Weight weight) {
        this.weight = weight;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (!Fontain.isInitialized()) {
            return;
        }
        Typeface current = paint.getTypeface();
        boolean italic = current != null && current.isItalic();
        FontFamily family = Fontain.getDefaultFontFamily();
        Font currentFont = current == null ? null : Fontain.getFontManager().getFont(current);
        int width = currentFont != null ? currentFont.getWidth() : Width.NORMAL.value;
        Font font = family.getFont(weight.value, width, italic);
        if (font != null) {
            paint.setTypeface(font.getTypeFace());
        }
    }
}
