/*
 * Draws a loaded bitmap twice, stacked vertically and centred horizontally. The view is itself the
 * Picasso Target: onBitmapLoaded wraps the bitmap, sizes it through recalculateBounds and redraws,
 * and onSizeChanged resizes it when the view's size changes. Nothing at all is drawn until a
 * bitmap has loaded.
 */
package com.renvifen.core.dicemaster.tower.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;

public class ChevronImageView extends View implements Target {

    private BitmapDrawable drawable;

    private int drawableHeight;
    private int drawableWidth;

    /**
     * Holds the bounds of the lower copy. draw shifts it temporarily to paint the upper copy.
     */
    private Rect rect = new Rect();

    public ChevronImageView(Context context) {
        super(context);
    }

    public ChevronImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChevronImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Added in Lollipop, but not ICS.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChevronImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        drawable = new BitmapDrawable(Application.getRes(), bitmap);
        recalculateBounds();

        invalidate();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void draw(Canvas canvas) {

        // super.draw is skipped as well while no bitmap is loaded, so even the background is not
        // painted.
        if (drawable != null) {
            super.draw(canvas);
            drawable.setTargetDensity(canvas);

            // Moves up one drawable height for the upper copy, then back down, restoring rect so
            // the next frame starts from the same place. For example, rect (70,50,130,80) draws at
            // (70,20,130,50) and then again at (70,50,130,80).
            rect.offset(0, -drawableHeight);
            drawable.setBounds(rect);
            drawable.draw(canvas);

            rect.offset(0, drawableHeight);
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
    }

    /**
     * Each copy is 30% of the view height, with its width kept in the bitmap's aspect ratio. For
     * example, a 200x100 view and a 40x20 bitmap give height 30, width 60 and rect (70,50,130,80).
     * If the bitmap arrives before layout, the height is 0 until onSizeChanged recomputes it.
     */
    private void recalculateBounds() {

        float drawableRatio = (float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight();
        drawableHeight = (int)((float)getHeight() * 0.3f);
        drawableWidth = (int)((float)drawableHeight * drawableRatio);
        rect = new Rect(
                getWidth()/2 - drawableWidth / 2,
                getHeight() / 2,
                getWidth()/2 + drawableWidth / 2,
                getHeight() / 2 + drawableHeight);
        drawable.setBounds(rect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (drawable != null) {
            recalculateBounds();
        }
    }
}
