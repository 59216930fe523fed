/*
 * Draws a horizontal difficulty bar: a pill-shaped outline over the full bounds, with a gradient
 * fill that covers only the given fraction of the width from the left. The gradient always spans
 * the whole bounds, so a longer fill reaches further into the later colours rather than stretching
 * them.
 */
package com.renvifen.core.dicemaster.tower;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.dice.free.R;

public class DifficultyDrawable extends Drawable {
    private float fraction;

    private Paint fillPaint;
    private Rect fillBounds;

    private Paint strokePaint;

    /**
     * Resolved once, when the class is first loaded, and shared by every bar. The colours pair in
     * order with the four stops in positions.
     */
    private static final int[] colors = {
            Res.getColor(R.color.fragment_dms_tower_difficulty_gradient_1),
            Res.getColor(R.color.fragment_dms_tower_difficulty_gradient_2),
            Res.getColor(R.color.fragment_dms_tower_difficulty_gradient_3),
            Res.getColor(R.color.fragment_dms_tower_difficulty_gradient_4)
    };
    private static final float[] positions = {0f, 0.33f, 0.66f, 1f};

    public DifficultyDrawable(float fraction) {
        this.fraction = fraction;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Res.getColor(R.color.fragment_dms_tower_difficulty_stroke));
    }

    @Override
    public void draw(Canvas c) {
        RectF fillBox = new RectF(fillBounds);
        // A corner radius of half the height rounds the ends fully. draw needs onBoundsChange to
        // have run first, because fillBounds is only set there.
        c.drawRoundRect(fillBox, fillBounds.height() / 2, fillBounds.height() / 2, fillPaint);

        RectF strokeBox = new RectF(getBounds());
        c.drawRoundRect(strokeBox, getBounds().height() / 2, getBounds().height() / 2, strokePaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: a 200 px wide bound starting at left 10 with fraction 0.28 gives a fill whose
        // right edge is 10 + 56 = 66.
        fillBounds = new Rect(bounds.left, bounds.top, (int) (bounds.left + bounds.width() * fraction), bounds.bottom);
        fillPaint.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0,
                colors, positions, Shader.TileMode.CLAMP));
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return 0;
    }

    public void applySkin(TowerSkin skin) {
        // A skin only recolours the outline; the fill gradient keeps its resource colours.
        if (skin != null && skin.isValid()) {
            strokePaint.setColor(skin.getSecondaryTextColor());
        }
    }
}
