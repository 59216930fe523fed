package com.renvifen.core.stats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal stat bar. Its width runs from the minimum width at a value of 0 to the maximum width at
 * the maximum value; its background is the bar.
 */
public class Bar extends View {
    private int minWidth;
    private int maxWidth;
    private int max = 100;
    private int value;
    /** -1 keeps the height the layout gives */
    private int heightInPixels = -1;

    public Bar(Context context) {
        super(context);
    }

    public Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMinMaxWidth(int minWidth, int maxWidth) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        requestLayout();
    }

    public void setValue(int value) {
        this.value = value;
        requestLayout();
    }

    public void setHeightInPixes(int height) {
        this.heightInPixels = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = minWidth;
        if (max > 0) {
            width += (int) ((long) (maxWidth - minWidth) * Math.max(0, Math.min(value, max)) / max);
        }
        int height = heightInPixels >= 0 ? heightInPixels : getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
