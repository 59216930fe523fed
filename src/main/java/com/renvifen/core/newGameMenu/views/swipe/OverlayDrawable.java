/*
 * Fills a circle in the paint's color and draws the icon over its centre. Each bounds change moves
 * the icon into the middle half, and alpha and color filter go to both the paint and the icon, so
 * they fade and tint together.
 */
package com.renvifen.core.newGameMenu.views.swipe;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Decorator drawn over a card while it is dragged: a circle of the given color filling the bounds,
 * with the icon in its middle half.
 */
public class OverlayDrawable extends Drawable {
    private final Drawable icon;
    private final Paint paint;

    public OverlayDrawable(Drawable icon, int color) {
        this.icon = icon;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so the circle fits the narrower edge: 200x100
        // bounds give a radius of 50.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
        icon.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // A quarter inset on each side leaves the middle half, e.g. bounds 0..200 put the icon at
        // 50..150.
        int quarterWidth = bounds.width() / 4;
        int quarterHeight = bounds.height() / 4;
        icon.setBounds(bounds.left + quarterWidth, bounds.top + quarterHeight, bounds.right - quarterWidth, bounds.bottom - quarterHeight);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        icon.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
