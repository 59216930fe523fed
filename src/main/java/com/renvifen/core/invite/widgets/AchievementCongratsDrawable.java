package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class AchievementCongratsDrawable extends BitmapDrawable {
    Path arc;
    String text;
    TextPaint textPaint;

    public AchievementCongratsDrawable(Context context) {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.achievements_congrats_banner));
        text = context.getString(R.string.congratulations_excl).toUpperCase();

        textPaint = new TextPaint();
        textPaint.setColor(0xffffffff);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(30));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(arc != null) {
            // Shift the text down by a quarter of the line height so it sits on the arc rather than above it.
            float yOffset = (textPaint.descent() - textPaint.ascent()) / 4;
            canvas.drawTextOnPath(text, arc, 0, yOffset, textPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        arc = calculateArc(bounds);

        // Shrinks the text 1px at a time until it is at most 80% of the bounds width. It never
        // grows back when the bounds widen later. The width check stops an endless loop on empty
        // bounds.
        while(bounds.width() > 0 && textPaint.measureText(text) > bounds.width() * 0.8f) {
            // Decrease text size until it fits
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    private Path calculateArc(Rect bounds) {
        // Chord endpoints sit 10% in from each side and 53% down from the top.
        PointF start = new PointF(bounds.left + bounds.width() * 0.10f, bounds.top + bounds.height() * 0.53f);
        PointF end =   new PointF(bounds.right - bounds.width()*0.10f, bounds.top + bounds.height() * 0.53f);
        float height = 0.19f * bounds.height();
        int turn = 20; // the degrees the arc sweeps

        // Radius r such that the chord from start to end spans 'turn' degrees of the circle.
        float r = (float) ((end.x - start.x) / 2 / Math.sin(Math.PI / 180 * turn / 2));
        // The circle's centre is r below the chord line minus height, so the top of the circle
        // lies height (19% of the bounds) above the start/end line.
        PointF midpoint = new PointF(bounds.centerX(), start.y - height + r);

        Path arc = new Path();
        RectF oval = new RectF(midpoint.x - r, midpoint.y - r, midpoint.x + r, midpoint.y + r);
        // Start at -100 degrees so the sweep is centered on the top of the circle.
        arc.arcTo(oval, -100, turn, true);
        return arc;
    }

}
