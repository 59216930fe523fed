/*
 * Draws one line of text centered inside a speech-bubble background, positioned so a given point
 * sits a fixed distance in from one side of the bubble's bottom edge. Callers build it with text,
 * optionally pick the left or right background through setLeftAligned, then call pointAt, which
 * sizes the bounds from the text metrics plus the chosen background's padding. onBoundsChange then
 * sizes the background and works out where the text goes, and draw paints the background followed
 * by the text. setLeftAligned has to come before pointAt, because pointAt reads both the current
 * background's padding and the alignment flag.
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

public class BehaviorBubbleDrawable extends Drawable {
    private static final Drawable BACKGROUND_LEFT = Res.getDrawable(R.drawable.new_game_bubble_traits_left);
    private static final Drawable BACKGROUND_RIGHT = Res.getDrawable(R.drawable.new_game_bubble_traits_right);
    /**
     * Horizontal shift of 37dp in pixels that pointAt applies, so the target x lies this far
     * inside the bubble's left or right edge.
     */
    private static final int ARROW_OFFSET = Utils.pixelsFromDp(37);

    private Drawable background;
    private TextPaint textPaint;
    private String text;
    private int textWidth;
    private int centerX, centerY;
    private boolean leftAligned;
    private Rect padding = new Rect();

    public BehaviorBubbleDrawable(String text) {
        this.text = text;

        background = BACKGROUND_RIGHT;
        textPaint = new TextPaint();
        textPaint.setColor(Res.getColor(R.color.theme_white));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(19));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Measured once here; the text is never replaced, so the width stays valid for every later
        // pointAt.
        textWidth = (int) textPaint.measureText(text);
    }

    public BehaviorBubbleDrawable setLeftAligned(boolean leftAligned) {
        background = leftAligned? BACKGROUND_LEFT : BACKGROUND_RIGHT;
        this.leftAligned = leftAligned;
        return this;
    }

    public void pointAt(int x, int y) {
        background.getPadding(padding);
        // The height is one text line (descent minus ascent) plus the vertical padding, and the
        // bottom edge is placed at y so the bubble sits above the point.
        int height = (int) (textPaint.descent() - textPaint.ascent() + padding.top + padding.bottom);
        int width = textWidth + padding.left + padding.right;
        if (leftAligned) {
            // The bubble extends right of x. With x = 100, ARROW_OFFSET = 37 and width = 120, the
            // bounds run from 63 to 183.
            setBounds(x - ARROW_OFFSET, y - height, x + width - ARROW_OFFSET, y);
        } else {
            // This mirrors the left case: x sits ARROW_OFFSET inside the right edge, so with the
            // same numbers the bounds run from 17 to 137.
            setBounds(x - width + ARROW_OFFSET, y - height, x + ARROW_OFFSET, y);
        }
    }

    @Override protected void onBoundsChange(Rect bounds) {
        background.setBounds(bounds);

        Rect padding = new Rect();
        background.getPadding(padding);
        // Shifting by half of each padding centers the text in the padded content area, so left 20
        // and right 10 move it 5 pixels right. The baseline sits one descent below the shifted
        // center, and horizontal centering comes from Align.CENTER.
        centerX = bounds.centerX() + padding.left/2 - padding.right/2;
        centerY = (int) (bounds.centerY() + padding.top/2 - padding.bottom/2 + textPaint.descent());
    }

    @Override public void draw(Canvas canvas) {
        // The background is painted first so the text lands on top of it.
        background.draw(canvas);
        canvas.drawText(text, centerX, centerY, textPaint);
    }

    @Override public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        background.setColorFilter(cf);
        textPaint.setColorFilter(cf);

    }

    @Override public int getOpacity() {
        return 0;
    }
}
