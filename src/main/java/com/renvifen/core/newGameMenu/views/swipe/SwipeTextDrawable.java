/*
 * Draws a main text line just above the vertical center, an optional presence indicator icon to
 * its left, and an optional second line near the bottom edge. The main constructor sets up two
 * paints and loads the indicator only when the presence yields a positive resource id. The score
 * constructor formats the second line as an average-score label and shows it only for scores above
 * zero. Every position is derived from the current bounds inside draw. Colors come only from
 * setColors; until it is called, the paints keep their default color.
 */
package com.renvifen.core.newGameMenu.views.swipe;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class SwipeTextDrawable extends Drawable {
    private final TextPaint textPaint;
    private final TextPaint subTextPaint;
    private String text = "";
    private String subText = "";
    private final boolean showSubtext;
    private User.Presence presence;
    /**
     * Null when there is no presence or its resource id is not positive; draw and setAlpha check
     * for null before using it.
     */
    Drawable indicator;

    public SwipeTextDrawable(String text, String subText, User.Presence presence, boolean showSubtext) {
        this.text = text;
        this.subText = subText;
        this.showSubtext = showSubtext;
        this.presence = presence;

        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(17));
        textPaint.setTextAlign(Paint.Align.CENTER);

        subTextPaint = new TextPaint();
        subTextPaint.setStyle(Paint.Style.FILL);
        subTextPaint.setAntiAlias(true);
        subTextPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        subTextPaint.setTextSize(Utils.pixelsFromDp(17));
        subTextPaint.setTextAlign(Paint.Align.CENTER);

        // A null presence maps to −1 so the single positive-id check below covers both cases.
        int resId = presence == null ? -1 : presence.getActivityIndicatorResId();
        if (resId > 0) {
            indicator = Res.getDrawable(resId);
            // Mutating keeps alpha changes on this instance from spreading to other drawables
            // loaded from the same resource.
            indicator.mutate();
        } else {
            indicator = null;
        }
    }

    public SwipeTextDrawable(String name, int avgScore, User.Presence presence) {
        // The label is formatted even for a zero or negative score, but the last argument hides it
        // in that case.
        this(name, Res.phrase(R.string.x_colon_x).put("first", Res.getString(R.string.fragment_ngm_avg_score)).put("second", avgScore).format().toString(), presence, avgScore > 0);
    }

    public SwipeTextDrawable setColors(int textColor, int subtextColor) {
        textPaint.setColor(textColor);
        subTextPaint.setColor(subtextColor);
        return this;
    }

    @Override public void draw(Canvas canvas) {
        final int centerX = getBounds().centerX();
        float lineheight = subTextPaint.descent() - subTextPaint.ascent();
        // The 17dp text size doubles as the indicator's side length and as the shift applied to
        // the main text.
        int textHeight = Utils.pixelsFromDp(17);

        // draw text above center
        canvas.drawText(text,
            centerX + (indicator != null ? textHeight/2 : 0),
            getBounds().centerY() - subTextPaint.descent(),
            textPaint);

        int resId = presence == null ? -1 : presence.getActivityIndicatorResId();

        // The main text was shifted right by half of textHeight, and the indicator square ends at
        // the unshifted left edge of the text, leaving a half-textHeight gap. With centerX 200,
        // text width 100 and textHeight 17, the text spans 158.5..258.5 and the icon spans
        // 133..150. Vertically, the icon's bottom sits half a sub-line descent above center.
        if (indicator != null) {
            Rect r = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), r);
            int left = getBounds().centerX() - r.width() / 2 - textHeight;
            int right = getBounds().centerX() - r.width() / 2;
            int top = (int) (getBounds().centerY() - subTextPaint.descent() / 2f - textHeight);
            int bottom = (int) (getBounds().centerY() - subTextPaint.descent() / 2f);
            indicator.setBounds(left, top, right, bottom);
            indicator.draw(canvas);
        }

        if (showSubtext) {
            // The second line's baseline sits one full sub-line height above the bottom edge.
            canvas.drawText(subText, centerX, getBounds().bottom - lineheight, subTextPaint);
        }

    }

    /**
     * Alpha also reaches the indicator when one was loaded.
     */
    @Override public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        subTextPaint.setAlpha(alpha);
        if (indicator != null) {
            indicator.setAlpha(alpha);
        }
    }

    @Override public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
        subTextPaint.setColorFilter(cf);
    }

    @Override public int getOpacity() {
        // Only glyphs and a small icon are drawn, leaving the rest of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
