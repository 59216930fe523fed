/*
 * Draws a background drawable with one upper-cased caption curved along the top half of a circle
 * and another along the bottom half, both reading left to right. onBoundsChange builds both arc
 * paths from the bounds and then resets and refits the text size; draw paints the background and,
 * once the arcs exist, both captions. withTopText and withBottomText must both be called before
 * bounds are set, since the fitting loop measures both strings.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class AchievementCircleDrawable extends Drawable {

    Path topArc;
    Path bottomArc;

    Drawable background;
    String topText;
    String bottomText;
    TextPaint textPaint;

    public AchievementCircleDrawable(Context context, int drawableId) {
        background = context.getResources().getDrawable(drawableId);
        textPaint = new TextPaint();
        textPaint.setColor(Res.getColor(R.color.fragment_achievements_entry_icon_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(15));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AchievementCircleDrawable withTopText(String text) {
        this.topText = text.toUpperCase();
        return this;
    }

    public AchievementCircleDrawable withBottomText(String text) {
        this.bottomText = text.toUpperCase();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        // The arcs exist only after a bounds change; before that only the background is drawn.
        if(topArc != null && bottomArc != null) {
            float textHeight = textPaint.descent() - textPaint.ascent();
            canvas.drawTextOnPath(topText, topArc, 0, textHeight / 4, textPaint);
            // The bottom caption is offset 3/8 of a line height from its path, against 1/4 for the
            // top one.
            canvas.drawTextOnPath(bottomText, bottomArc, 0, textHeight * 3f / 8, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return background.getOpacity();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        background.setBounds(bounds);

        topArc = calculateTopArc(bounds);
        bottomArc = calculateBottomArc(bounds);

        // Start from a size proportional to the width, then shrink until both lines fit
        textPaint.setTextSize(bounds.width() / 6);
        // The limit of 1.2 times the width is just under the half circumference of these arcs for
        // square bounds (π × 0.4 ≈ 1.26 times the width). E.g. 300-px bounds start at 50 px and
        // shrink 1 px per step until both strings measure at most 360 px.
        while(bounds.width() > 0 && (textPaint.measureText(topText) > bounds.width() * 1.2f || textPaint.measureText(bottomText) > bounds.width() * 1.2f)) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    private Path calculateBottomArc(Rect bounds) {
        RectF square = square(bounds, 0, 0);

        PointF center = new PointF(square.centerX(), square.centerY());
        // Same circle as the top arc: the radius is 40% of the shorter side, centred on the
        // bounds.
        float radius = square.width() * 0.8f / 2;

        Path path = new Path();
        RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        // A negative sweep runs counter-clockwise from the left end under the bottom to the right
        // end, so this caption also reads left to right and stays upright.
        path.arcTo(oval, 180, -180, true);
        return path;
    }

    private Path calculateTopArc(Rect bounds) {
        RectF square = square(bounds, 0, 0);

        PointF center = new PointF(square.centerX(), square.centerY());
        float radius = square.width() * 0.8f / 2;

        Path path = new Path();
        RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        path.arcTo(oval, 180, 180, true);
        return path;
    }

    private RectF square(Rect r, int verticalOffset, int horizontalOffset) {
        Point center = new Point(r.centerX(), r.centerY());
        int offset = Math.min(r.width(), r.height());
        int radius = offset / 2;
        center.x = center.x + horizontalOffset;
        center.y = center.y + verticalOffset;
        return new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }

    public AchievementCircleDrawable setTextColor(int textColor) {
        textPaint.setColor(textColor);
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return background.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return background.getIntrinsicHeight();
    }

    @Override
    public Drawable mutate() {
        // Mutating the wrapped background as well keeps the forwarded setAlpha and setColorFilter
        // from reaching other drawables that share the resource's state.
        background = background.mutate();
        return super.mutate();
    }
}
