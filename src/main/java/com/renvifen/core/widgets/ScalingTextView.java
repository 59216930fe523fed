package com.renvifen.core.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to MIN_TEXT_SIZE_PX, until the text fits its width on
 * one line. The size from the layout is the largest it uses.
 */
public class ScalingTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;

    private float maxTextSize;

    public ScalingTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public ScalingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public ScalingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(getText(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(text, getWidth());
    }

    private void fitText(CharSequence text, int width) {
        // The TextView constructor sets the text before maxTextSize is known.
        int available = width - getPaddingLeft() - getPaddingRight();
        if (maxTextSize <= 0 || available <= 0 || text == null) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text, 0, text.length()) > available) {
            size = Math.max(MIN_TEXT_SIZE_PX, size - 1f);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
