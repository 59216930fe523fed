/*
 * Draws a round icon badge: a filled circle with a thin outline, and an optional inner drawable
 * centred on top and sized from a fraction of the bounds height. onBoundsChange works out both the
 * shrunken circle rectangle and the inner drawable's rectangle, and draw only reads them. Because
 * of that, the inset scale must be set before bounds are assigned.
 */
package com.renvifen.core.lobby.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvifen.core.util.Utils;

public class EntryIconDrawable extends Drawable{
    /**
     * One dp in pixels. It shrinks the circle on each side and is also the outline width, so the
     * centred stroke stays inside the given bounds.
     */
    private static final int INSET = Utils.pixelsFromDp(1);
    protected final Paint paint;
    private final int fillColor;
    private Drawable innerDrawable;
    private final Rect insetBounds;
    private final Rect drawableBounds;
    /**
     * Fraction of the bounds height given to the inner drawable. It is read only in
     * onBoundsChange.
     */
    private float insetScale = 0.5f;
    private final int strokeColor;


    public EntryIconDrawable(int fillColor, int strokeColor, Drawable drawable) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        innerDrawable = drawable;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Utils.pixelsFromDp(1));

        insetBounds = new Rect();
        drawableBounds = new Rect();
    }

    public EntryIconDrawable withInsetScale(float scale){
        insetScale = scale;
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        insetBounds.set(bounds.left + INSET, bounds.top + INSET, bounds.right - INSET, bounds.bottom - INSET);
        if(innerDrawable != null) {
            // Width is derived from height to keep the inner drawable's proportions. For example,
            // with 100x100 bounds, scale 0.5 and a 40 wide by 20 high intrinsic size, the aspect
            // is 0.5, height is 50 and width is 100, giving a rectangle from x 0 to 100 and y 25
            // to 75.
            final float aspectRatio = (float)innerDrawable.getIntrinsicHeight() / (float)innerDrawable.getIntrinsicWidth();
            final int height =(int)(bounds.height() * insetScale);
            final int width = (int)(height / aspectRatio);
            drawableBounds.set(bounds.centerX() - width / 2,
                    bounds.centerY() - height / 2,
                    bounds.centerX() + width / 2,
                    bounds.centerY() + height / 2);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = insetBounds;
        // One Paint is reused for both the fill and the stroke, so style and colour are set again
        // on every pass.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(INSET);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);

        if(innerDrawable != null) {
            innerDrawable.setBounds(drawableBounds);
            innerDrawable.draw(canvas);
        }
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
