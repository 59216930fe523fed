/*
 * Extends the entry icon drawable with a one-dp arc drawn in its own colour. The arc sits inside a
 * rectangle inset by one eighth of the bounds on each side, and is drawn after the base icon so
 * that it lies on top.
 */
package com.renvifen.core.lobby.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.renvifen.core.util.Utils;

public class EntryArcDrawable extends EntryIconDrawable {
    private final RectF arcBounds = new RectF();

    private final int arcColor;

    public EntryArcDrawable(int fillColor, int strokeColor, int arcColor, Drawable drawable) {
        super(fillColor, strokeColor, drawable);
        this.arcColor = arcColor;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Integer division sets the inset; for 80 by 80 bounds at the origin, the arc rectangle
        // runs from 10 to 70 on both axes.
        arcBounds.set(bounds.left + bounds.width() / 8, bounds.top + bounds.height() / 8,
                bounds.right - bounds.width() / 8, bounds.bottom - bounds.height() / 8);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(arcColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(Utils.pixelsFromDp(1));
        // The sweep of -360 degrees is a full turn, so starting at 135 degrees only sets where the
        // round caps meet. The paint is shared with the superclass, and its colour, cap and width
        // are overwritten here on each draw.
        canvas.drawArc(arcBounds, 135, -360, false, paint);
    }
}
