/*
 * Draws an outlined rounded box with a downward-pointing arrow at its bottom centre, and fills
 * only a band along the top of the box. onBoundsChange shrinks the given bounds into boundsRect
 * and leaves room below it for the arrow. draw renders everything from boundsRect. getPadding
 * reports the same insets, so callers can place content inside the box.
 */
package com.renvifen.core.community.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.renvifen.core.util.Utils;

public class MoneyBackgroundDrawable extends Drawable {
    final Paint outlinePaint;
    final Paint fillPaint;
    final RectF boundsRect;

    private final static int STROKE_WIDTH = Utils.pixelsFromDp(1);
    private final static int CORNER_RADIUS = Utils.pixelsFromDp(5);
    private final static int ARROW_WIDTH_HALF = Utils.pixelsFromDp(15);
    private final static int ARROW_HEIGHT = Utils.pixelsFromDp(13);

    public MoneyBackgroundDrawable(int outlineColor, int fillColor) {
        super();

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(STROKE_WIDTH);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(outlineColor);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(STROKE_WIDTH);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        boundsRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The fill is clipped to the top 33 dp of the box, so in a taller box the rest of the
        // interior stays unpainted.
        canvas.clipRect(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.top + Utils.pixelsFromDp(33));
        canvas.drawRoundRect(boundsRect, CORNER_RADIUS, CORNER_RADIUS, fillPaint);
        canvas.restore();

        canvas.save();
        int center = (int) boundsRect.centerX();
        // DIFFERENCE cuts out a strip two strokes tall and as wide as the arrow, centred on the
        // bottom edge, which leaves a gap in the outline where the arrow joins it.
        canvas.clipRect(center - ARROW_WIDTH_HALF, boundsRect.bottom - STROKE_WIDTH, center + ARROW_WIDTH_HALF, boundsRect.bottom + STROKE_WIDTH, Region.Op.DIFFERENCE);
        canvas.drawRoundRect(boundsRect, CORNER_RADIUS, CORNER_RADIUS, outlinePaint);
        canvas.restore();

        // Each line runs from one end of that gap down to the apex, ARROW_HEIGHT below the box
        // bottom.
        canvas.drawLine(center - ARROW_WIDTH_HALF, boundsRect.bottom, center, boundsRect.bottom + ARROW_HEIGHT, outlinePaint);
        canvas.drawLine(center + ARROW_WIDTH_HALF, boundsRect.bottom, center, boundsRect.bottom + ARROW_HEIGHT, outlinePaint);
    }

    @Override
    protected void onBoundsChange(Rect aBounds) {
        // The bottom is raised by ARROW_HEIGHT only, so the arrow apex lands exactly on the
        // original bottom edge; if a dp is one pixel, bounds (0,0,200,100) give boundsRect
        // (1,1,199,87) and the apex sits at y 100.
        boundsRect.set(aBounds.left + STROKE_WIDTH, aBounds.top + STROKE_WIDTH, aBounds.right - STROKE_WIDTH, aBounds.bottom - ARROW_HEIGHT);
    }

    @Override public void setAlpha(int i) {}

    @Override public void setColorFilter(ColorFilter colorFilter) {}

    @Override public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override public boolean getPadding(Rect padding) {
        // These match the insets in onBoundsChange, with the arrow height added beneath the bottom
        // stroke.
        padding.set(STROKE_WIDTH, STROKE_WIDTH, STROKE_WIDTH, STROKE_WIDTH + ARROW_HEIGHT);

        return true;
    }
}
