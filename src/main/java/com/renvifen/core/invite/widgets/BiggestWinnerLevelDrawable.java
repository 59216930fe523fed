/*
 * Draws a season level badge: the bitmap that levelType selects from the small or large resource
 * array, overlaid with the uppercased level_x plural phrase. levelType indexes four parallel
 * static arrays, so it must lie in 0..6, and index 0 is the empty slot badge with zero colors. The
 * constructor builds a vertical LinearGradient from the level's pair of colors. draw sizes the
 * text from the bounds, rescales that gradient to match, and paints the text twice, first with a
 * shadow and then with the gradient fill.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class BiggestWinnerLevelDrawable extends BitmapDrawable {
    private static final int TEXT_SIZE = Utils.pixelsFromDp(9);
    private static final int TEXT_SIZE_LARGE = Utils.pixelsFromDp(14);
    private static final int SHADOW_RADIUS = Utils.pixelsFromDp(1);
    private static final int SHADOW_DX = Utils.pixelsFromDp(0);
    private static final int SHADOW_DY = Utils.pixelsFromDp(1);

    private static int[] SEASON_LEVEL_DRAWABLES = new int[]{
            R.drawable.tbw_level_badge_small_slot,
            R.drawable.tbw_level_badge_small_1,
            R.drawable.tbw_level_badge_small_2,
            R.drawable.tbw_level_badge_small_3,
            R.drawable.tbw_level_badge_small_4,
            R.drawable.tbw_level_badge_small_5,
            R.drawable.tbw_level_badge_small_6
    };

    private static int[] SEASON_LEVEL_DRAWABLES_LARGE = new int[]{
            R.drawable.tbw_level_badge_slot,
            R.drawable.tbw_level_badge_1,
            R.drawable.tbw_level_badge_2,
            R.drawable.tbw_level_badge_3,
            R.drawable.tbw_level_badge_4,
            R.drawable.tbw_level_badge_5,
            R.drawable.tbw_level_badge_6
    };

    /**
     * Each Point packs two colors: x is the gradient's top color and y is its bottom color.
     */
    private static Point[] GRADIENT_COLORS = new Point[]{
            new Point(0,0),
            new Point(Color.parseColor("#fbebdf"), Color.parseColor("#f5dfcd")),
            new Point(Color.parseColor("#e9eaeb"), Color.parseColor("#ebeced")),
            new Point(Color.parseColor("#fff6de"), Color.parseColor("#f9ebcf")),
            new Point(Color.parseColor("#e0facc"), Color.parseColor("#d5f6ba")),
            new Point(Color.parseColor("#fae3f9"), Color.parseColor("#f5d1f5")),
            new Point(Color.parseColor("#fbe9ec"), Color.parseColor("#f8dbde"))
    };

    private static int[] SHADOW_COLORS = new int[] {
            0,
            Color.parseColor("#5d311e"),
            Color.parseColor("#373d44"),
            Color.parseColor("#623a12"),
            Color.parseColor("#2e4c17"),
            Color.parseColor("#5c1c64"),
            Color.parseColor("#701213")
    };

    TextPaint textPaint;
    String text;
    LinearGradient gradient;
    int shadowColor;

    public BiggestWinnerLevelDrawable(Context context, int levelType, boolean isLarge) {
        // An out-of-range levelType throws ArrayIndexOutOfBoundsException here, before any field
        // is set.
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), isLarge ? SEASON_LEVEL_DRAWABLES_LARGE[levelType] : SEASON_LEVEL_DRAWABLES[levelType]));

        // withText touches only text, so it can run before textPaint is created.
        withText(Res.pluralPhrase(R.plurals.level_x, levelType).format().toString());

        Point gradientValues = GRADIENT_COLORS[levelType];
        shadowColor = SHADOW_COLORS[levelType];

        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("Signika").getFont(Weight.BOLD, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The gradient is built from y = 0 to TEXT_SIZE. draw maps it onto the text's current
        // size and baseline through the shader's local matrix.
        gradient = new LinearGradient(0, 0, 0, textPaint.getTextSize(), gradientValues.x, gradientValues.y, Shader.TileMode.CLAMP);
    }

    public BiggestWinnerLevelDrawable withText(String text) {
        this.text = text.toUpperCase();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // Text is positioned by its baseline, so textY is where the bottom of the text sits.
        super.draw(canvas);

        RectF bounds = square(getBounds(), 0, 0);

        // Worked example: a 110 by 110 square gives centerY 55, textY 55 + 30 = 85 and a text size
        // of 110 / 6 ≈ 18.3.
        float textY = bounds.centerY() + bounds.height() * 3 / 11;
        float textX = bounds.centerX();
        PointF textPos = new PointF(textX, textY);
        textPaint.setTextSize(bounds.height() / 6);

        Matrix gradientMatrix = new Matrix();
        // Scale, then translate: the gradient's 0..TEXT_SIZE span becomes 0..textSize and then
        // moves to end at textY, so in the example it covers y 66.7 to 85, one text size above the
        // baseline.
        gradientMatrix.setScale(1, textPaint.getTextSize() / TEXT_SIZE);
        gradientMatrix.postTranslate(0, textY - textPaint.getTextSize());
        gradient.setLocalMatrix(gradientMatrix);

        // The paint still holds the gradient from the previous draw, so it is cleared; the first
        // pass then draws the text in the paint's plain color with the shadow.
        textPaint.setShader(null);
        textPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, shadowColor);
        canvas.drawText(text, textPos.x, textPos.y, textPaint);

        // The shadow layer is removed before the fill pass so the shadow is drawn only once, under
        // the gradient text.
        textPaint.clearShadowLayer();
        textPaint.setShader(gradient);
        canvas.drawText(text, textPos.x, textPos.y, textPaint);
    }

    /**
     * Returns a square of side min(width, height) centered on rect and shifted by the offsets; the
     * only call passes 0 for both.
     */
    private RectF square(Rect rect, int vOffset, int hOffset) {
        Point center = new Point(rect.centerX(), rect.centerY());
        int size = Math.min(rect.width(), rect.height());
        // Integer halving drops a pixel from an odd side: a 101 by 150 rect gives offset 50 and a
        // 100-pixel square.
        int offset = size/2;
        center.x += hOffset;
        center.y += vOffset;
        return new RectF(center.x-offset, center.y-offset, center.x+offset, center.y+offset);
    }

}
