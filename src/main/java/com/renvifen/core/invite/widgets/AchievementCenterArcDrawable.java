/*
 * Draws a background drawable with one upper-cased caption bent along the upper half of a circle.
 * onBoundsChange does the work: it sizes the background, builds the arc path and shrinks the text
 * until it fits, and draw only paints what those steps prepared. withText must be called before
 * bounds are set, because the fitting loop measures the text.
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

public class AchievementCenterArcDrawable extends Drawable {
    Drawable background;
    String text;

    TextPaint textPaint;

    Path arc;

    public AchievementCenterArcDrawable(Context context, int drawableId) {
        background = context.getResources().getDrawable(drawableId);

        textPaint = new TextPaint();
        textPaint.setColor(Res.getColor(R.color.fragment_achievements_entry_icon_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AchievementCenterArcDrawable withText(String text) {
        this.text = text.toUpperCase();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        // The arc is null until the first bounds change, so only the background is painted before
        // then.
        if(arc != null) {
            float textHeight = textPaint.descent() - textPaint.ascent();
            // Center alignment places the caption around the arc's midpoint, and the positive
            // vertical offset of a quarter line height moves the baseline to the below side of the
            // path.
            canvas.drawTextOnPath(text, arc, 0, textHeight / 4, textPaint);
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

        arc = calculateArc(bounds);

        // Shrinks 1 px at a time until the text is at most 80% of the width, e.g. 160 px for
        // 200-px bounds; nothing enlarges it again on a later, wider bounds.
        while(bounds.width() > 0 && textPaint.measureText(text) > bounds.width() * 0.8f) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    private Path calculateArc(Rect bounds) {
        RectF square = square(bounds, 0.96f, 0f);

        PointF center = new PointF(square.centerX(), square.centerY());
        // For 100×100 bounds at the origin, square() gives centre (50, 146) and width 200, so the
        // radius is 85 and the arc's top sits at y 61.
        float radius = square.width() * 0.85f / 2;

        Path path = new Path();
        RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        // Start 180 with sweep +180 runs clockwise from the left end over the top to the right
        // end, so the text reads left to right.
        path.arcTo(oval, 180, 180, true);
        return path;
    }

    private RectF square(Rect r, float verticalRatio, float horizontalRatio) {
        Point center = new Point(r.centerX(), r.centerY());
        int offset = Math.min(r.width(), r.height());
        // Uses the full shorter side as the half-width, and the centre moves down by verticalRatio
        // times that side.
        int radius = offset;
        center.x = (int) (center.x + offset * horizontalRatio);
        center.y = (int) (center.y + offset * verticalRatio);
        return new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }

    @Override
    public int getIntrinsicWidth() {
        return background.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return background.getIntrinsicHeight();
    }
}
