/*
 * Renders a list of prizes into a fixed-size bitmap once, at construction. An outline-only
 * MoneyBackgroundDrawable covers the bitmap, and its padding defines the content area. That area
 * is split into equal rows, one per prize. Each row shows the quantity with the prize's commodity
 * icon to its right.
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

import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Utils;

import java.util.List;

public class RewardDrawable extends BitmapDrawable {
    public static class Config {
        final int textColor;
        final int iconColor;
        final int outlineColor;
        final int fillColor;
        final Typeface typeface;

        public Config(int aTextColor, int anIconColor, int anOutlineColor, int aFillColor, Typeface aTypeface) {
            this.textColor = aTextColor;
            this.iconColor = anIconColor;
            this.outlineColor = anOutlineColor;
            this.fillColor = aFillColor;
            this.typeface = aTypeface;
        }
    }

    /**
     * Horizontal gap, in pixels, between a row's quantity text and its icon.
     */
    public final static int TEXT_ICON_SPACE = Utils.pixelsFromDp(3);

    public RewardDrawable(int width, int height, List<Prize> rewards, Config config) {
        super(initialDraw(width, height, rewards, config));
    }

    private static Bitmap initialDraw(int width, int height, List<Prize> rewards, Config config) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(config.textColor);
        textPaint.setTextSize(Utils.pixelsFromDp(18));
        textPaint.setTypeface(config.typeface);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // A fill colour of 0 is fully transparent, so only the outline and the arrow show.
        Drawable backgroundDrawable = new MoneyBackgroundDrawable(config.outlineColor, 0);
        backgroundDrawable.setBounds(0, 0, width, height);
        Rect padding = new Rect();
        backgroundDrawable.getPadding(padding);

        backgroundDrawable.draw(canvas);

        Rect drawBounds = new Rect(padding.left, padding.top, width - padding.right, height - padding.bottom);
        // An empty list draws nothing but the background.
        for (int i=0; i<rewards.size(); ++i) {
            Prize prize = rewards.get(i);
            drawReward(canvas, textPaint, drawBounds, prize, i, rewards.size(), config.iconColor);
        }

        return result;
    }

    // Draws one reward row: the quantity text followed by the commodity icon.
    private static void drawReward(Canvas canvas, TextPaint textPaint, Rect bounds, Prize prize, int index, int total, int iconColor) {
        // A prize with no drawable draws nothing but still keeps its row, so the other rows do not
        // move.
        Drawable drawable = CommoditySequenceBuilder.getDrawable(true, prize);
        if (drawable != null) {
            drawable = drawable.mutate();

            float textHeight = textPaint.descent() - textPaint.ascent();
            // This is integer division and rows are stacked up from the bottom, so any leftover
            // pixels sit above the first row; a 91-pixel area with 3 prizes gives rows of 30.
            int rowHeight = bounds.height() / total;
            // Index 0 is the top row, and the text box is centred in its row. For example, with
            // bottom 90, rows of 30, index 0 of 3, a text height of 20 and a descent of 5, the row
            // bottom is 30 and the baseline is 30 - 5 - 5 = 20, so the text spans 5 to 25.
            int baseline = (int) (bounds.bottom - rowHeight * (total - (index+1)) - (rowHeight - textHeight) / 2.0f - textPaint.descent());
            String text = String.valueOf(prize.getQuantity());
            int textCenter = bounds.centerX();

            int iconSize = (int) (textHeight * 0.8f);
            // The icon keeps the drawable's intrinsic aspect ratio at a height of 80% of the text
            // height.
            int iconWidth = (int) ((float) iconSize * ((float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight()));
            // Shifting the text centre left by half the icon width roughly centres the text and
            // the icon as a pair.
            canvas.drawText(text, textCenter - iconWidth / 2, baseline, textPaint);

            // With centred alignment, the text's right edge is its centre plus half its measured
            // width, and the icon starts TEXT_ICON_SPACE beyond that edge.
            int iconX = (int) ((textCenter - iconWidth / 2) + textPaint.measureText(text) / 2.0f) + TEXT_ICON_SPACE;
            // Top and bottom scale the font's ascent and descent by 0.8, so the icon's height
            // matches iconSize and it sits around the text baseline.
            drawable.setBounds(iconX, (int) (baseline + textPaint.ascent() * 0.8f), iconX + iconWidth, (int) (baseline + textPaint.descent() * 0.8f));
            drawable.draw(canvas);
        }
    }
}
