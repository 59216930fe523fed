/*
 * Draws a red right triangle covering the top-left half of its bounds, with an optional rounded
 * top-left corner, and a white label along the diagonal. It is set up builder-style through
 * withText and withRadius; onBoundsChange builds the paths and shrinks the text, and draw paints
 * those cached paths, so text and radius belong before bounds are set.
 */
package com.renvifen.core.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;

public class CornerTabDrawable extends Drawable {

    private static int width = Utils.pixelsFromDp(35);
    private static int height = Utils.pixelsFromDp(35);

    private final Paint paint;
    private final TextPaint textPaint;
    private int cornerRadius;

    private Path triangle;
    private Path baseline;

    private String text;

    @Override public int getIntrinsicWidth() { return width; }
    @Override public int getIntrinsicHeight() { return height; }

    public CornerTabDrawable() {

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(9));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CornerTabDrawable withText(String text) {
        this.text = text;
        return this;
    }

    public CornerTabDrawable withRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(triangle, paint);
        // The negative vertical offset lifts the label 4dp off the diagonal to the side above the
        // path's direction, which for a path running up to the right is the filled triangle's
        // side.
        canvas.drawTextOnPath(text, baseline, 0, -Utils.pixelsFromDp(4), textPaint);
    }

    @Override public void setAlpha(int alpha) { }
    @Override public void setColorFilter(ColorFilter cf) { }
    @Override public int getOpacity() { return 0; }

    @Override protected void onBoundsChange(Rect bounds) {
        triangle = triangleFromBounds(bounds);
        baseline = baselineFromBounds(bounds);

        // The label must fit 70% of the diagonal's length; for a 35dp square the diagonal is about
        // 49.5dp, so the limit is about 34.6dp. Shrinking is one pixel per step and is never
        // undone on later bounds changes.
        while (bounds.width() > 0 && textPaint.measureText(text) > new PathMeasure(baseline, false).getLength() * .7f) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    private Path baselineFromBounds(Rect bounds) {
        Path p = new Path();
        // Runs from bottom-left to top-right, the same line as the triangle's hypotenuse, so the
        // text reads upward.
        p.moveTo(bounds.left, bounds.bottom);
        p.lineTo(bounds.right, bounds.top);
        return p;
    }

    private Path triangleFromBounds(Rect bounds) {
        Path triangle = new Path();

        // A zero or negative radius gives a sharp corner; otherwise the corner arc sits in an r by
        // r box at the top-left and the outline starts r below the top.
        if (cornerRadius > 0) {
            triangle.moveTo(bounds.left, bounds.top + cornerRadius);
            triangle.arcTo(new RectF(bounds.left, bounds.top, bounds.left + cornerRadius, bounds.top + cornerRadius),
                180, 90);
        } else {
            triangle.moveTo(bounds.left, bounds.top);
        }

        triangle.lineTo(bounds.right, bounds.top);
        triangle.lineTo(bounds.left, bounds.bottom);
        triangle.close();

        return triangle;
    }
}
