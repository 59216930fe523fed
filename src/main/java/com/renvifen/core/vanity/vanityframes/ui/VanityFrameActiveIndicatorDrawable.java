/*
 * Draws the active-frame indicator bitmap with a centred line of white text along a horizontal
 * path near its top. withTopText stores the text, onBoundsChange sizes the font and builds the
 * path, and draw paints the bitmap and then the text. withTopText has to come first, because the
 * sizing loop measures that text.
 */
package com.renvifen.core.vanity.vanityframes.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

/**
 * Indicator bitmap with a line of text drawn across its top.
 */
public class VanityFrameActiveIndicatorDrawable extends BitmapDrawable
{
    TextPaint textPaint = new TextPaint();
    String topText;
    /**
     * Null until the first bounds change, so before then draw shows only the bitmap.
     */
    Path topPath;
    public VanityFrameActiveIndicatorDrawable(Context context) {
        super(context.getResources(), BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.vanity_frame_active_indicator));
        textPaint.setColor(Res.getColor(R.color.theme_white));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSans").getFont(Weight.DEMI_BOLD, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public VanityFrameActiveIndicatorDrawable withTopText(String topText) {
        this.topText = topText;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (topPath != null) {
            float lineHeight = textPaint.descent() - textPaint.ascent();
            // A positive vertical offset of a quarter line height moves the baseline below the
            // path.
            canvas.drawTextOnPath(topText, topPath, 0, lineHeight/4, textPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The size starts at a tenth of the width and drops 1 px at a time until the text spans at
        // most 40% of it. For example, 200 px bounds start at size 20 and stop once the text fits
        // in 80 px.
        textPaint.setTextSize(bounds.width()/10);
        while (bounds.width() > 0 && textPaint.measureText(topText) > bounds.width() * 0.4f) {
            textPaint.setTextSize(textPaint.getTextSize()-1);
        }
        topPath = new Path();
        // The path runs the full width 7 dp below the top, and centred alignment places the text
        // in its middle.
        topPath.moveTo(bounds.left, bounds.top + Utils.pixelsFromDp(7));
        topPath.lineTo(bounds.right, bounds.top + Utils.pixelsFromDp(7));
    }
}
