/*
 * Composes a button image from a background, an icon and a bold caption. Bounds given to it are
 * forwarded to the background and used to place the icon in the upper middle, while the caption is
 * drawn below center. Alpha, color filter and state changes go to every part so they change
 * together. Intrinsic size and opacity are taken from the background.
 */
package com.renvifen.core.newGameMenu.views.swipe;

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
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class DecisionButtonDrawable extends Drawable {
    final Drawable background;
    final Drawable icon;
    final String text;
    final TextPaint textPaint;

    public DecisionButtonDrawable(Drawable background, Drawable icon, String text) {
        this.background = background;
        this.icon = icon;
        this.text = text;

        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Res.getColor(R.color.theme_white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.pixelsFromDp(14));
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.BOLD, Width.NORMAL, Slope.NORMAL).getTypeFace());
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        icon.draw(canvas);
        // The caption baseline sits a quarter of the height below center, so with top 0 and height
        // 120 it lands at 60 + 30 = 90.
        canvas.drawText(text, getBounds().centerX(), getBounds().centerY() + getBounds().height() / 4, textPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        background.setBounds(bounds);
        int third = bounds.width() / 3;
        // The icon takes the middle third horizontally and is one third tall, starting half a
        // third down. With width 90, third is 30 and the icon spans 30..60 across and 15..45 down.
        // Its size depends only on width, and integer division can make it one or two pixels wider
        // than tall.
        icon.setBounds(bounds.left + third, bounds.top + third / 2, bounds.right - third, bounds.top + 3 * third / 2);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        icon.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // The non-short-circuit | makes every part receive the new state even after an earlier one
        // reports a change. The result is true if any of them changed.
        return super.setState(stateSet) | background.setState(stateSet) | icon.setState(stateSet);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        background.setColorFilter(cf);
        icon.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return  background.getOpacity();
    }

    /**
     * The reported size follows the background, so a host that uses intrinsic size lays the button
     * out at the background's size.
     */
    @Override public int getIntrinsicWidth() {
        return background.getIntrinsicWidth();
    }

    @Override public int getIntrinsicHeight() {
        return background.getIntrinsicHeight();
    }
}
