package com.renvifen.core.util.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span sized to the text it sits in: the drawable is drawn scale times the height of the
 * text's font (ascent to descent), keeping its aspect ratio, and moved down by baseline times its
 * own height (a negative baseline lifts it).
 */
public class ScalingImageSpan extends ImageSpan {
    private float scale = 1f;
    private float baseline = 0f;
    private Drawable drawable;

    public ScalingImageSpan(Drawable drawable) {
        super(drawable, ALIGN_BASELINE);
    }

    public ScalingImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public ScalingImageSpan(Context context, int resourceId) {
        super(context, resourceId, ALIGN_BASELINE);
    }

    public ScalingImageSpan withScale(float scale) {
        this.scale = scale;
        return this;
    }

    public ScalingImageSpan withBaseline(float baseline) {
        this.baseline = baseline;
        return this;
    }

    /**
     * ImageSpan builds a new drawable on every call when it was made from a resource id, so the
     * first one is kept.
     */
    private Drawable getSizedDrawable(Paint paint) {
        if (drawable == null) {
            drawable = getDrawable();
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = Math.max(1, Math.round((metrics.descent - metrics.ascent) * scale));
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int width = intrinsicWidth > 0 && intrinsicHeight > 0
                ? Math.round(height * (float) intrinsicWidth / intrinsicHeight) : height;
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getSizedDrawable(paint);
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getSizedDrawable(paint);
        int height = d.getBounds().bottom;
        int transY = getVerticalAlignment() == ALIGN_BOTTOM ? bottom - height : y - height;
        transY += Math.round(baseline * height);
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
