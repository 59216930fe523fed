/*
 * Renders a donation amount into a fixed-size bitmap once, at construction. A
 * MoneyBackgroundDrawable is sized to the whole bitmap, and its padding gives the content area.
 * The amount and a two-line caption from a string resource are drawn centred inside that area.
 * Config carries the colours and the amount's typeface, and nothing here redraws the bitmap
 * afterwards.
 */
package com.renvifen.core.community.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;

public class MoneyDrawable extends BitmapDrawable {
    /**
     * Holds the colours for the amount text, the caption, the outline and the fill, plus the
     * typeface used for the amount.
     */
    public static class Config {
        final int textColor;
        final int subtextColor;
        final int outlineColor;
        final int fillColor;
        final Typeface typeface;

        public Config(int aTextColor, int aSubtextColor, int anOutlineColor, int aFillColor, Typeface aTypeface) {
            this.textColor = aTextColor;
            this.subtextColor = aSubtextColor;
            this.outlineColor = anOutlineColor;
            this.fillColor = aFillColor;
            this.typeface = aTypeface;
        }
    }

    public MoneyDrawable(int width, int height, int amount, Config config) {
        super(initialDraw(width, height, amount, config));
    }

    private static Bitmap initialDraw(int width, int height, int amount, Config config) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(config.textColor);
        textPaint.setTextSize(Utils.pixelsFromDp(18));
        textPaint.setTypeface(config.typeface);

        TextPaint subtextPaint = new TextPaint();
        subtextPaint.setAntiAlias(true);
        subtextPaint.setStyle(Paint.Style.FILL);
        subtextPaint.setTextAlign(Paint.Align.CENTER);
        subtextPaint.setColor(config.subtextColor);
        subtextPaint.setTextSize(Utils.pixelsFromDp(13));
        // The caption font comes from the default Fontain family rather than from Config, so
        // config.typeface affects only the amount.
        subtextPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Drawable backgroundDrawable = new MoneyBackgroundDrawable(config.outlineColor, config.fillColor);
        backgroundDrawable.setBounds(0, 0, width, height);
        Rect padding = new Rect();
        backgroundDrawable.getPadding(padding);

        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
        // Grouping uses the default locale's separator; in an English locale 1234567 becomes
        // "$1,234,567".
        String text = String.valueOf("$" + formatter.format(amount));
        String subtext = Res.getString(R.string.fragment_community_event_donated_to_the_cause);
        int linebreakIndex = findLinebreak(subtext);
        String subtext1 = subtext.substring(0, linebreakIndex);
        // The second part starts with the break character itself; when the caption has no space
        // this part is empty and the whole caption goes on the first line.
        String subtext2 = subtext.substring(linebreakIndex, subtext.length());

        // The background is painted before the text so the text lands on top of it.
        backgroundDrawable.draw(canvas);

        int centerX = ((width - padding.left - padding.right) / 2) + padding.left;
        int contentHeight = height - padding.top - padding.bottom;
        // Baselines sit at 6/16, 11/16 and 14/16 of the content height below the top padding; with
        // a content height of 64 and a top padding of 1 they fall at 25, 45 and 57.
        canvas.drawText(text, centerX, padding.top + contentHeight * 6 / 16, textPaint);
        canvas.drawText(subtext1, centerX, padding.top + contentHeight * 11 / 16, subtextPaint);
        canvas.drawText(subtext2, centerX, padding.top + contentHeight * 14 / 16, subtextPaint);

        return result;
    }

    // Finds the whitespace closest to the middle of the string; returns the length if there is none.
    private static int findLinebreak(String string) {
        // Distances from the middle are tried in increasing order, left before right, so a tie
        // breaks to the left; for "ab cd ef" (length 8, centre 4) index 5 wins, giving "ab cd" and
        // " ef". A string shorter than 2 skips the loop and returns its length.
        int bestString = string.length();
        int center = bestString / 2;
        for (int i = 0; i < center; ++i) {
            if (Character.isSpaceChar(string.charAt(center - i))) {
                bestString = center - i; break;
            } else if (Character.isSpaceChar(string.charAt(center + i))) {
                bestString = center + i; break;
            }
        }

        return bestString;
    }
}
