/*
 * Draws one line of centred text with a drop shadow and a thin outline, starting with the
 * uppercased congratulations string. draw() paints in layers, each over the last: a shadow copy
 * shifted 5dp down in the text colour, four outline copies offset 1dp diagonally, then the text
 * itself. The intrinsic size is measured once in the constructor, and onBoundsChange shrinks the
 * text until it fits the bounds. setText swaps the text and both colours, which are used from the
 * next draw().
 */
package com.renvifen.core.leaderboards;

import android.content.Context;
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

public class FacebookOutlineTextDrawable extends Drawable {
    private static final int SHADOW_OFFSET = Utils.pixelsFromDp(5);
    private int outlineWidth = Utils.pixelsFromDp(1);
    private int outlineColor;
    private int textColor;
    String text;
    TextPaint textPaint;
    private int mIntrinsicWidth;
    private int mIntrinsicHeight;
    
    public FacebookOutlineTextDrawable(Context context) {
        text = context.getString(R.string.congratulations_excl).toUpperCase();
        
        textColor = Res.getColor(R.color.fragment_leaderboard_facebook_blue);
        outlineColor = Res.getColor(R.color.palette_white);
        textPaint = new TextPaint();
        textPaint.setColor(Res.getColor(R.color.fragment_leaderboard_facebook_blue));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("Revue").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(30));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 123.6 px becomes 124.
        mIntrinsicWidth = (int) (textPaint.measureText(text, 0, text.length()) + 0.5);
        // With a null argument this returns the font's recommended line spacing in pixels.
        mIntrinsicHeight = textPaint.getFontMetricsInt(null);
    }
    
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // With Align.CENTER the x is the middle of the text, while centerY is used as the
        // baseline, not the text's vertical middle.
        int centerX = bounds.centerX();
        int centerY = bounds.centerY();
        
        // Both colours start as setText(String) sets them, until a setText overload runs.
        textPaint.setColor(textColor);
        canvas.drawText(text, centerX, centerY + SHADOW_OFFSET, textPaint);
        textPaint.setColor(outlineColor);
        
        canvas.drawText(text, centerX - outlineWidth, centerY - outlineWidth, textPaint);
        canvas.drawText(text, centerX + outlineWidth, centerY - outlineWidth, textPaint);
        canvas.drawText(text, centerX - outlineWidth, centerY + outlineWidth, textPaint);
        canvas.drawText(text, centerX + outlineWidth, centerY + outlineWidth, textPaint);
        
        textPaint.setColor(textColor);
        canvas.drawText(text, centerX, centerY, textPaint);
    }
    
    @Override
    public void setAlpha(int i) {
        textPaint.setAlpha(i);
    }
    
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    
    }
    
    @Override
    public int getOpacity() {
        return 0;
    }
    
    @Override
    public int getIntrinsicWidth () {
        return mIntrinsicWidth;
    }
    
    @Override
    public int getIntrinsicHeight () {
        return mIntrinsicHeight;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Takes 1 px off the text size until the text is at most 80% of the bounds width, so 200
        // px bounds allow 160 px of text; the size only ever shrinks here, and a zero width skips
        // the loop.
        while(bounds.width() > 0 && textPaint.measureText(text) > bounds.width() * 0.8f) {
            textPaint.setTextSize(textPaint.getTextSize() - 1f);
        }
    }

    public void setText(String newTitle) {
        setText(newTitle, Res.getColor(R.color.fragment_leaderboard_facebook_blue), Res.getColor(R.color.palette_white));
    }
    
    public void setText(String newTitle, int textColor, int outlineColor) {
        text = newTitle;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
    }
}
