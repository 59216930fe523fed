/*
 * Paints two solid colors: the first fills a rectangle set by setMask, and the second fills the
 * rest of the canvas but is clipped so it never covers that rectangle. The header and body color
 * setters recolor these two drawables in place, so the next draw uses the new colors.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class CompositeDrawable extends Drawable {

    private final ColorDrawable maskedDrawable;
    private final ColorDrawable maskDrawable;
    /**
     * Starts empty, so until setMask is called the first color draws nothing and the second covers
     * the whole canvas.
     */
    private Rect masked = new Rect(0, 0, 0, 0);

    public CompositeDrawable(ColorDrawable maskedDrawable, ColorDrawable maskDrawable) {
        this.maskedDrawable = maskedDrawable;
        this.maskDrawable = maskDrawable;
    }

    public void setMask(Rect mask) {
        this.masked = mask;
    }

    @Override
    public void draw(Canvas canvas) {
        final int height = canvas.getHeight();
        final int width = canvas.getWidth();

        maskedDrawable.setBounds(masked);
        maskedDrawable.draw(canvas);

        canvas.save();
        // Cutting the rectangle out of the clip lets the full-canvas fill below leave the first
        // color showing there; the save above lets restore undo this.
        canvas.clipRect(masked, Region.Op.DIFFERENCE);
        maskDrawable.setBounds(0, 0, width, height);
        maskDrawable.draw(canvas);

        // Restores the previous clip so later drawing can reach the mask area.
        canvas.restore();
    }

    public void setHeaderColor(int color) {
        maskedDrawable.setColor(color);
    }

    public void setBodyColor(int color) {
        maskDrawable.setColor(color);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

}
