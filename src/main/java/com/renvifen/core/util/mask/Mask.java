/*
 * Registers views whose bounds are cleared to transparent in an offscreen ARGB bitmap, which is
 * then drawn onto a target canvas. Mask is itself a Canvas bound to that bitmap. setCanvas must be
 * called before onDrawn, because it records the target, sizes the bitmap to match it and erases
 * it. onDrawn then clears one rectangle per registered view, placed relative to the given parent,
 * and draws the bitmap at the target's origin.
 */
package com.renvifen.core.util.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Mask extends Canvas {
    private Bitmap bitmap;
    Paint transparentPaint;
    private Canvas canvas;

    List<View> masks;

    public Mask() {
        transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode zeroes the alpha and color of every covered pixel, whatever color the paint
        // has.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        masks = new ArrayList<>();
    }

    private void onDraw(View mask, View parent) {
        // drawRect here is this Mask's own method, so the rectangle lands in the bound bitmap, not
        // in the target canvas.
        Rect rect = ViewPositionUtils.getViewPositionInSibling(mask, parent);
        drawRect(rect, transparentPaint);
    }

    public Mask addMaskView(View view) {
        masks.add(view);
        return this;
    }

    public Mask setCanvas(Canvas c) {
        this.canvas = c;
        final int width = c.getWidth();
        final int height = c.getHeight();
        // The bitmap is reallocated only when the target size changes. A zero or negative size
        // gets a 1x1 bitmap, because Bitmap.createBitmap rejects non-positive dimensions.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            // Rebinds this Canvas to the new bitmap so later drawRect calls write into it.
            setBitmap(bitmap);
        }
        // The bitmap is erased on every call, so nothing from the previous frame carries over.
        bitmap.eraseColor(Color.TRANSPARENT);
        return this;
    }


    public void onDrawn(View parent) {
        for (View mask : masks) {
            onDraw(mask, parent);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public void clearMasks() {
        masks.clear();
    }

    public void removeMaskView(View mask) {
        masks.remove(mask);
    }
}
