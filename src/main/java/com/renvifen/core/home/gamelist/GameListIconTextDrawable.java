/*
 * Draws an icon with a one-line caption centred below it, sizing the text at half the icon's
 * height. Sizes come from the wrapped drawable's intrinsic dimensions at construction.
 * onBoundsChange positions the icon in the upper part of the bounds, and draw paints the icon and
 * then the text beneath it. Alpha, colour filter and invalidation requests are forwarded between
 * this wrapper and the icon.
 */
package com.renvifen.core.home.gamelist;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;

public class GameListIconTextDrawable extends Drawable implements Drawable.Callback
{
    private final int halfHeight;
    private final int halfWidth;
    private final Drawable drawable;
    private final String string;
    private final TextPaint textPaint;

    public GameListIconTextDrawable(Drawable d, String s, int color)
    {
        drawable = d;
        halfWidth = drawable.getIntrinsicWidth() / 2;
        // Halves use integer division, so a drawable with no intrinsic size (-1) gives halves of
        // 0.
        halfHeight = drawable.getIntrinsicHeight() / 2;
        string = s;
        textPaint = new TextPaint();
        textPaint.setColor(color);
        textPaint.setTextSize(halfHeight);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        // Registering as callback lets the icon's invalidations and animation scheduling pass
        // through this wrapper to its own host.
        drawable.setCallback(this);
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);

        int centerX = bounds.centerX();
        // Example: a 48×48 icon in bounds 0..96 high gives halfHeight 24, fontOffset 12 and
        // centerY 48−24+12=36, so the icon spans 12..60.
        int fontOffset = halfHeight / 2;
        // shift the icon up to leave room for the text below it
        int centerY = bounds.centerY() - halfHeight + fontOffset;

        drawable.setBounds(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    @Override
    public void draw(Canvas canvas)
    {
        drawable.draw(canvas);
        // The baseline sits halfHeight below the icon's bottom; in the example, 60+24 gives 84.
        canvas.drawText(string, getBounds().centerX(), drawable.getBounds().bottom + halfHeight, textPaint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        drawable.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        drawable.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity()
    {
        return drawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who)
    {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when)
    {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what)
    {
        unscheduleSelf(what);
    }

    public static GameListIconTextDrawable fromResIds(int drawableId, int stringId, int textColor)
    {
        return new GameListIconTextDrawable(Res.getDrawable(drawableId), Res.capsString(stringId, FontViewUtils.CAPS_WORDS), Res.getColor(textColor));
    }

    @Override
    public int getIntrinsicWidth()
    {
        int textWidth = (int) textPaint.measureText(string);
        int iconWidth = drawable.getIntrinsicWidth();
        return Math.max(textWidth, iconWidth);
    }

    @Override
    public int getIntrinsicHeight()
    {
        int iconHeight = drawable.getIntrinsicHeight();
        float textDescent = textPaint.descent();
        // Height is the icon plus half an icon for the text line plus its descent; a 48-pixel icon
        // gives 72 plus the descent.
        return (int) ((float)iconHeight * 1.5f + textDescent);
    }
}
