/*
 * Draws a background drawable with one or two upper-cased lines of straight text centred over it.
 * onBoundsChange sizes the background and shrinks the shared text size until every line fits; draw
 * then stacks the lines around the centre of the bounds. withTopText must be called before bounds
 * are set, while withBottomText is optional, and a null bottomText means a single line throughout.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class AchievementCenterDrawable extends Drawable {

    Drawable background;
    String topText;
    String bottomText;
    TextPaint textPaint;

    public AchievementCenterDrawable(Context context, int drawableId) {
        background = context.getResources().getDrawable(drawableId);
        textPaint = new TextPaint();
        textPaint.setColor(Res.getColor(R.color.fragment_achievements_entry_icon_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AchievementCenterDrawable withTopText(String text) {
        this.topText = text.toUpperCase();
        return this;
    }

    public AchievementCenterDrawable withBottomText(String text) {
        this.bottomText = text.toUpperCase();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        background.setBounds(bounds);

        // Both lines share one paint, so the longer line decides the size: it drops 1 px at a time
        // until each line is at most 80% of the width, and it never grows back on a later bounds
        // change.
        while(bounds.width() > 0 && (textPaint.measureText(topText) > bounds.width() * 0.8f ||
                (bottomText != null && textPaint.measureText(bottomText) > bounds.width() * 0.8f))) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);

        // Zero offsets make the square's centre the bounds' centre; only that centre is used
        // below.
        RectF square = square(getBounds(), 0, 0);
        float textHeight = textPaint.descent() - textPaint.ascent();
        // E.g. a centre y of 50 and a line height of 20 put a lone line's baseline at 60.
        PointF drawPoint = new PointF(square.centerX(), square.centerY() + textHeight / 2);
        if(bottomText != null) {
            // With two lines the start moves up one line, giving baselines 40 and 60 in the same
            // example.
            drawPoint.y -= textHeight;
        }

        String[] textLines;
        if(bottomText != null) {
            textLines = new String[] { topText, bottomText };
        } else {
            textLines = new String[] { topText };
        }

        for(String line : textLines) {
            canvas.drawText(line, drawPoint.x, drawPoint.y, textPaint);
            drawPoint.y += textHeight;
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

    private RectF square(Rect r, int verticalOffset, int horizontalOffset) {
        Point center = new Point(r.centerX(), r.centerY());
        int offset = Math.min(r.width(), r.height());
        // Half the shorter side, so the square fits inside the bounds and is centred on them.
        int radius = offset / 2;
        center.x = center.x + horizontalOffset;
        center.y = center.y + verticalOffset;
        return new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }

    @Override
    public int getIntrinsicWidth() {
        return background.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return background.getIntrinsicHeight();
    }
}
