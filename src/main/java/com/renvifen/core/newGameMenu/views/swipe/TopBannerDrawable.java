/*
 * Draws an icon at the left edge of its bounds followed by a label, tinted either with the
 * banner's own color or with a shared disabled color. onBoundsChange scales the icon to the full
 * bounds height, keeping its intrinsic aspect ratio. draw places the label half an icon width to
 * its right, roughly vertically centered. highlight switches the text color and icon filter
 * together, and the constructor starts in the disabled look. The two width helpers estimate the
 * label width plus one and a half icon widths.
 */
package com.renvifen.core.newGameMenu.views.swipe;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class TopBannerDrawable extends Drawable {
    /**
     * The disabled color and its filter are static, so they are loaded once per class and shared
     * by every banner.
     */
    private static int disabledColor = Res.getColor(R.color.fragment_ngm_top_banner_disabled);
    /**
     * SRC_IN replaces the icon's colors with the single color while keeping its alpha shape.
     */
    private static ColorFilter disabledColorFilter = new PorterDuffColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
    private Drawable icon;
    private int color;
    private final float aspectRatio;
    private String text;
    private ColorFilter highlightedColorFilter;
    private TextPaint textPaint;

    public TopBannerDrawable(Drawable icon, String text, int color) {
        this.icon = icon;
        // The ratio comes from intrinsic size. An intrinsic height of 0 makes this float division
        // give an infinite or NaN ratio.
        aspectRatio = (float) icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
        this.text = text;
        this.color = color;
        this.highlightedColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

        textPaint = new TextPaint();
        textPaint.setTextSize(Utils.pixelsFromDp(13));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setAntiAlias(true);
        highlight(false);
    }

    public void highlight(boolean highlighted) {
        if (highlighted) {
            textPaint.setColor(color);
            icon.setColorFilter(highlightedColorFilter);
        } else {
            textPaint.setColor(disabledColor);
            icon.setColorFilter(disabledColorFilter);
        }
    }

    @Override public void draw(Canvas canvas) {
        icon.draw(canvas);
        // Ascent is negative, so subtracting half of it moves the baseline down. With centerY 20
        // and ascent −12 the baseline is 26, which roughly centers the glyphs.
        int baseline = (int) (this.getBounds().centerY() - textPaint.ascent() / 2f);
        // The text uses the default left alignment and starts half an icon width past the icon's
        // right edge.
        canvas.drawText(text, icon.getBounds().right + icon.getBounds().width() / 2, baseline, textPaint);
    }

    @Override protected void onBoundsChange(Rect bounds) {
        // The icon fills the full height and is as wide as the ratio demands, so height 40 with
        // ratio 1.5 gives a width of 60.
        icon.setBounds(bounds.left, bounds.top, (int) (bounds.left + bounds.height() * aspectRatio), bounds.bottom);

    }

    @Override public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {

    }

    @Override public int getOpacity() {
        return 0;
    }

    @Override public int getIntrinsicWidth() {
        // Counts the icon plus the half-width gap before the text. It uses the intrinsic icon
        // width, not the height-scaled width draw uses.
        return (int) (textPaint.measureText(text) + icon.getIntrinsicWidth() * 1.5f);
    }

    public int getWidth(int height) {
        // Treats the icon as height pixels wide, which equals the drawn width only when the icon's
        // aspect ratio is 1.
        return (int) (textPaint.measureText(text) + height * 1.5f);
    }
}
