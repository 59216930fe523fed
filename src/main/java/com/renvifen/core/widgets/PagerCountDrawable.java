/*
 * Draws a row of page dots, one per page, with the current page's dot in the selected color and
 * the rest in the unselected color. The intrinsic size fits the row exactly, and draw centers the
 * row horizontally within the bounds.
 */
package com.renvifen.core.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class PagerCountDrawable extends Drawable {

    /**
     * Dot diameter and gap in pixels, converted from dp when the drawable is made;
     * setWidthAndSpace replaces both with raw pixel values.
     */
    private int width = Utils.pixelsFromDp(15);
    private int space = Utils.pixelsFromDp(9);

    private int ordinal;
    private int total;

    private Paint selectedPaint;
    private Paint unselectedPaint;

    public PagerCountDrawable(int ordinal, int total) {
        this.ordinal = ordinal;
        this.total = total;

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Res.getColor(R.color.fragment_tutorial_page_indicator_selected));
        selectedPaint.setAntiAlias(true);

        unselectedPaint = new Paint();
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(Res.getColor(R.color.fragment_tutorial_page_indicator_unselected));
        unselectedPaint.setAntiAlias(true);
    }

    @Override
    public int getIntrinsicWidth() {
        // Example: three pages with 15dp dots and 9dp gaps give 3*15 + 2*9 = 63dp.
        return width * total + space * (total - 1);
    }

    @Override
    public int getIntrinsicHeight() {
        return width;
    }

    @Override
    public void draw(Canvas canvas) {

    	// Half of the leftover width shifts the row so it is centered. The dots sit at the top of
    	// the bounds, because y always runs from 0 to the dot size.
    	final int xPad = (getBounds().width() - getIntrinsicWidth()) / 2;
        for(int i = 0; i < total; i++) {
            int rectL = (width + space) * i + xPad;
            final Rect r = new Rect(rectL, 0, rectL + width, width);
            // An ordinal outside 0..total-1 leaves every dot unselected.
            Paint paint = i == ordinal ? selectedPaint : unselectedPaint;
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        }
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
        invalidateSelf();
    }

    public void setTotal(int total) {
        this.total = total;
        invalidateSelf();
    }

    public PagerCountDrawable setWidthAndSpace(int width, int space) {
        this.width = width;
        this.space = space;
        invalidateSelf();
        return this;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
