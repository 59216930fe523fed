/*
 * Draws a banner background with a caption bent along a shallow arc across it, defaulting to the
 * banner image and an upper-cased congratulations string in white. onBoundsChange sizes the
 * background, builds the arc and shrinks the text to fit; draw paints the background and then the
 * caption. The setters change text, colour, size, background and shadow later, but only
 * onBoundsChange refits the text, so later changes keep the current size until the bounds change
 * again.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class ArcedBannerTextDrawable extends Drawable {

    Drawable background;
    TextPaint textPaint;
    Path arc;
    String text;

    public ArcedBannerTextDrawable(Context context) {
        background = context.getResources().getDrawable(R.drawable.achievements_congrats_banner);
        text = context.getString(R.string.congratulations_excl).toUpperCase();

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(30));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        // There is no arc before the first bounds change, so only the background is painted then.
        if(arc != null) {
            float textHeight = textPaint.descent() - textPaint.ascent();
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

        // Shrinks 1 px per step until the caption is at most 80% of the width; it never grows
        // back.
        while(bounds.width() > 0 && textPaint.measureText(text) > bounds.width() * 0.8f) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }

    }

    private Path calculateArc(Rect bounds) {
        PointF leftEnd = new PointF(bounds.left + bounds.width() * 0.1f, bounds.top + bounds.height() * 0.53f);
        PointF rightEnd = new PointF(bounds.right - bounds.width() * 0.1f, bounds.top + bounds.height() * 0.53f);
        // The center of the arc will be below the midpointish
        float downtickDistance = bounds.height() * 0.19f;
        int sweepDegrees = 20;
        // Radius of the circle on which the chord between the ends spans the sweep angle
        float a = rightEnd.x - leftEnd.x;
        // The constant converts degrees to radians. For 400×100 bounds at the origin the ends are
        // at x 40 and 360, a is 320, and the radius is 160 / sin 10° ≈ 921.
        float radius = (float) (a / 2f / Math.sin(0.017453292519943295 * sweepDegrees / 2.0));

        // Continuing the example, the centre is (200, 955), so the arc's highest point is at y 34,
        // which is the end height minus downtickDistance.
        PointF center = new PointF(bounds.centerX(), leftEnd.y - downtickDistance + radius);

        Path path = new Path();
        RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        // Starting at -100 and sweeping 20 degrees clockwise spans -100 to -80, centred on
        // straight up, so the caption lies over the top of the circle from left to right.
        path.arcTo(oval, -100, sweepDegrees, true);
        return path;
    }

    @Override
    public int getIntrinsicWidth() {
        return background.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return background.getIntrinsicHeight();
    }

    public void setText(String text) {
        setText(text, Color.WHITE);
    }

    public void setText(String text, int color) {
        // Unlike the constructor's full upper-casing, this passes the text through FontViewUtils
        // with CAPS_WORDS, and it also resets the colour.
        this.text = FontViewUtils.capitalizeCharSequence(text, FontViewUtils.CAPS_WORDS).toString();
        textPaint.setColor(color);
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setBackground(Drawable backgroundDrawable) {
        // The new background takes the current bounds.
        this.background = backgroundDrawable;
        background.setBounds(getBounds());
    }

    public void setHasShadowedText(boolean hasShadowedText) {
        if(textPaint != null) {
            if(hasShadowedText) {
                // Adds a shadow with blur radius 5, offset 10 px down and coloured
                // palette_black_opacity_80.
                textPaint.setShadowLayer(5f, 0, 10f, Res.getColor(R.color.palette_black_opacity_80));
            } else {
                textPaint.clearShadowLayer();
            }
        }
    }
}
