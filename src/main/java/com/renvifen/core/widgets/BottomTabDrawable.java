/*
 * Draws a filled red rectangle with separately rounded corners and a white centered label on a
 * horizontal line a third of the way up from the bottom. withText and withRadius configure it
 * builder-style, onBoundsChange builds both paths and shrinks the label to fit, and draw only
 * paints what onBoundsChange cached. Text and radii should therefore be set before bounds are
 * applied.
 */
package com.renvifen.core.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;

public class BottomTabDrawable extends Drawable {

    /**
     * Intrinsic size is 35dp square, converted to pixels once when the class loads and shared by
     * all instances.
     */
    private static int width = Utils.pixelsFromDp(35);
    private static int height = Utils.pixelsFromDp(35);

    private final Paint paint;
    private final TextPaint textPaint;

    /**
     * Used as a holder of four radii, not as a rectangle: left is top-left, top is top-right,
     * right is bottom-right and bottom is bottom-left, as stored by withRadius and read back in
     * rectangleFromBounds.
     */
    private Rect cornerRadius = new Rect();

    private Path rectangle;
    private Path baseline;

    private String text;

    @Override public int getIntrinsicWidth() { return width; }
    @Override public int getIntrinsicHeight() { return height; }

    public BottomTabDrawable() {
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
        textPaint.setTextSize(Utils.pixelsFromDp(7));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public BottomTabDrawable withText(String text) {
        this.text = text;
        return this;
    }

    public BottomTabDrawable withRadius(int tL, int tR, int bR, int bL) {
        this.cornerRadius = new Rect(tL, tR, bR, bL);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(rectangle, paint);
        canvas.drawTextOnPath(text, baseline, 0, 0, textPaint);
    }

    @Override public void setAlpha(int alpha) { }
    @Override public void setColorFilter(ColorFilter cf) { }
    @Override public int getOpacity() { return 0; }

    @Override protected void onBoundsChange(Rect bounds) {
        rectangle = rectangleFromBounds(bounds);
        baseline = baselineFromBounds(bounds);

        // Text size drops one pixel per step until the label fits the width, e.g. at 80 px wide a
        // 95 px label keeps shrinking until it measures 80 or less. The size is never raised
        // again, so later wider bounds keep the smaller text; a zero or negative width skips the
        // loop.
        while (bounds.width() > 0 && textPaint.measureText(text) > bounds.width()) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    private Path baselineFromBounds(Rect bounds) {
        Path p = new Path();
        // Integer division: bounds 90 px tall put the line at bottom minus 30.
        p.moveTo(bounds.left, bounds.bottom - bounds.height() / 3);
        p.lineTo(bounds.right, bounds.bottom - bounds.height() / 3);
        return p;
    }

    private Path rectangleFromBounds(Rect bounds) {
        int tL = cornerRadius.left;
        int tR = cornerRadius.top;
        int bR = cornerRadius.right;
        int bL = cornerRadius.bottom;

        Point[] p = new Point[] {
            new Point(bounds.left, bounds.top + tL),
            new Point(bounds.left + tL, bounds.top),

            new Point(bounds.right - tR, bounds.top),
            new Point(bounds.right, bounds.top + tR),

            new Point(bounds.right, bounds.bottom - bR),
            new Point(bounds.right - bR, bounds.bottom),

            new Point(bounds.left + bL, bounds.bottom),
            new Point(bounds.left, bounds.bottom - bL)
        };

        Path rectangle = new Path();
        rectangle.moveTo(p[0].x, p[0].y);

        // fromPoints gives the box spanned by a corner's two points, e.g. left 0, top 0, radius 10
        // gives (0,0)-(10,10); the arc from 180° to 270° runs from that box's left-edge midpoint
        // to its top-edge midpoint, and the lines between arcs trace the straight sides.
        rectangle.arcTo(fromPoints(p[0], p[1]), 180, 90); // TL
        rectangle.lineTo(p[2].x, p[2].y);

        rectangle.arcTo(fromPoints(p[2], p[3]), 270, 90); // TR
        rectangle.lineTo(p[4].x, p[4].y);

        rectangle.arcTo(fromPoints(p[4], p[5]), 0, 90); // BR
        rectangle.lineTo(p[6].x, p[6].y);

        rectangle.arcTo(fromPoints(p[6], p[7]), 90, 90); // BL
        rectangle.lineTo(p[0].x, p[0].y);

        rectangle.close();
        return rectangle;
    }

    private RectF fromPoints(Point a, Point b) {
        return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }
}
