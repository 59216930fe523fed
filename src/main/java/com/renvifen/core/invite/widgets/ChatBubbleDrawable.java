/*
 * Draws a small filled speech bubble, an oval with a triangular tail toward one bottom corner,
 * with a whole number centred inside it. Its size comes from three static dp values fixed when the
 * class loads. The constructor builds both tail paths once, and draw() picks one by the
 * orientation flag, then paints oval, tail and text at fixed coordinates from the canvas origin,
 * not from getBounds(). setCount and setLeftOriented return the drawable so calls can be chained,
 * and their values show on the next draw().
 */
package com.renvifen.core.invite.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;

public class ChatBubbleDrawable extends Drawable {

    private static int width = Utils.pixelsFromDp(30);
    private static int height = Utils.pixelsFromDp(22);
    private static int offset = Utils.pixelsFromDp(5);

    private int count;

    private final RectF oval;

    private final Paint paint = new Paint();
    private final TextPaint textPaint;

    private final Path leftPath;
    private final Path rightPath;

    private boolean leftOriented;

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        // Reports 5dp more than the 22dp that the oval and tail occupy, so the intrinsic box is 30
        // by 27dp.
        return height + offset;
    }

    public ChatBubbleDrawable(int color, int textColor) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setColor(color);
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(15));

        RectF bounds = new RectF(0, 0, width, height);

        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        // Each tail is a triangle from a bottom corner to a vertical edge at the horizontal
        // centre, spanning 3/8 of the height above and below centerY; at 22 px high that edge runs
        // from 2.75 to 19.25 px.
        float localOffset = height / 8f;
    
        leftPath = new Path();
        leftPath.moveTo(0, height);
        leftPath.lineTo(centerX, centerY + localOffset * 3);
        leftPath.lineTo(centerX, centerY - localOffset * 3);
        leftPath.close();

        rightPath = new Path();
        rightPath.moveTo(width, height);
        rightPath.lineTo(centerX, centerY + localOffset * 3);
        rightPath.lineTo(centerX, centerY - localOffset * 3);
        rightPath.close();

        oval = bounds;
    }

    public ChatBubbleDrawable setCount(int count) {
        this.count = count;
        return this;
    }

    public ChatBubbleDrawable setLeftOriented(boolean value) {
        this.leftOriented = value;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(oval, paint);
        drawTriangle(canvas);
        final String s =  "" + count;
        final float textLength = textPaint.measureText(s);
        // Takes seven tenths of the text size as the digits' height and puts the baseline half of
        // that below the centre; with 15 px text and a 22 px oval, y = 11 + 5.25 = 16.25.
        final float textHeight = textPaint.getTextSize() * .7f;
        // width / 2 is integer division, so for an odd pixel width the centre is taken half a
        // pixel to the left before the text is centred on it.
        final float x = width /2 - textLength / 2;
        final float y = height / 2 + textHeight /2;
        canvas.drawText(s, x, y, textPaint);
    
    }

    private void drawTriangle(Canvas canvas) {
        Path p = leftOriented ? leftPath : rightPath;
        canvas.drawPath(p, paint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
