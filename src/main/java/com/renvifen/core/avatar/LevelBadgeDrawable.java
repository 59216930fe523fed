/*
 * Draws a badge showing a level number: a background drawable picked from the level and a
 * large-or-regular flag, with the number centered on top in the MuseoSans face. The constructor
 * picks the background, onBoundsChange sizes it and builds the text paint, and draw paints the
 * background and then the digits. draw needs bounds to have been set first, because levelTextPaint
 * is only created in onBoundsChange. Alpha, color filter, opacity and intrinsic size all pass
 * through to the background.
 */
package com.renvifen.core.avatar;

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
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.dice.free.R;

public class LevelBadgeDrawable extends Drawable {
    private final int level;
    Drawable badgeDrawable;
    TextPaint levelTextPaint;
    /**
     * Half the height of the level digits' text bounds; it stays zero until onBoundsChange runs.
     */
    private int levelTextYOffset = 0;
    boolean isLarge;

    public LevelBadgeDrawable(Context context, int level, boolean isLarge) {
        this.level = level;
        this.isLarge = isLarge;
        if (isLarge) {
            badgeDrawable = Res.getDrawable(LevelBadge.getLargeBackgroundResourceFromLevel(level));
        } else {
            badgeDrawable = Res.getDrawable(LevelBadge.getBackgroundResourceFromLevel(level));
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        badgeDrawable.setBounds(bounds);
        levelTextPaint = new TextPaint();
        levelTextPaint.setColor(LevelBadge.getColorForLevel(level));
        levelTextPaint.setStyle(Paint.Style.FILL);
        levelTextPaint.setAntiAlias(true);
        levelTextPaint.setTypeface(Fontain.getFontFamily("MuseoSans").getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        levelTextPaint.setShadowLayer(Utils.pixelsFromDp(2), 0, Utils.pixelsFromDp(1), Res.getColor(R.color.avatar_level_color_shadow));
        // Scales the dp text size by the shorter bound side over the background's intrinsic
        // height; for example, 60x40 bounds over an intrinsic height of 80 give 40/80 = 0.5,
        // halving the text.
        float textRatio = (float)Math.min(bounds.width(), bounds.height()) / (float)getIntrinsicHeight();
        if (isLarge) {
            // Levels of 100 and above, which have three or more digits, get the smaller size.
            levelTextPaint.setTextSize((level < 100 ? Utils.pixelsFromDp(25) : Utils.pixelsFromDp(18)) * textRatio);
        } else {
            levelTextPaint.setTextSize((level < 100 ? Utils.pixelsFromDp(15) : Utils.pixelsFromDp(11)) * textRatio);
        }
        levelTextPaint.setTextAlign(Paint.Align.CENTER);
        final String levelString = "" + level;
        final Rect r = new Rect();
        levelTextPaint.getTextBounds(levelString, 0, levelString.length(), r);
        // draw treats y as the text baseline, so adding half the digit height to the center lowers
        // the baseline and centers the digits vertically; a 20 px tall string gives an offset of
        // 10.
        levelTextYOffset = r.height() / 2;

    }

    @Override
    public void draw(Canvas canvas) {
        badgeDrawable.draw(canvas);
        canvas.drawText("" + level, getBounds().centerX(), getBounds().centerY() + levelTextYOffset, levelTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgeDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgeDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return badgeDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return badgeDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return badgeDrawable.getIntrinsicHeight();
    }
}
