/*
 * Renders a tier banner: a bitmap chosen by tier theme, banner size and enabled flag, with the
 * tier name and level written across it in white uppercase. The constructor decodes the background
 * and sets up the paint. onBoundsChange fits the text size to the width and builds a horizontal
 * path near the top, and draw paints the bitmap and then the text along that path. Text appears
 * only once bounds larger than 1x1 have been set, since the path is built only then.
 */
package com.renvifen.core.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.dice.free.R;

public class MasterTierBannerDrawable extends BitmapDrawable {
    private Paint mPaint;
    private Path tierBannerTextPath;
    private String tierBannerText;

    public MasterTierBannerDrawable(Context context, Tier tier, int masterLevel, boolean largeBanner, boolean enabled) {
        super(context.getResources(), BitmapFactoryInstrumentation.decodeResource(context.getResources(), largeBanner ? getBannerBackgroundLarge(tier, enabled) : getBannerBackgroundRegular(tier, enabled)));
        // The text is the tier name, a hyphen and the level, so a level of 3 gives name-3, which
        // draw uppercases.
        tierBannerText = tier.getName() + "-" + masterLevel;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Fontain.getFontFamily("MuseoSans").getFont(Weight.DEMI_BOLD, Width.NORMAL, Slope.NORMAL).getTypeFace());

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (tierBannerText != null && bounds.width() > 1 && bounds.height() > 1) {
            // The starting size is a tenth of the width, using integer division; it then shrinks 1
            // px at a time until the text fits in 60% of the width or the size reaches 0. A 300 px
            // banner starts at 30 and stops once the text measures at most 180 px.
            mPaint.setTextSize(getBounds().width() /10);

            while (mPaint.measureText(tierBannerText) > getBounds().width() * 0.6f
                    && mPaint.getTextSize() > 0) {
                mPaint.setTextSize(mPaint.getTextSize() -1);
            }
            float lineHeight = mPaint.descent() - mPaint.ascent();
            tierBannerTextPath = new Path();
            // The path is a line across the full width, one line height plus 3 px below the top;
            // with center alignment, drawTextOnPath puts the text's baseline on this line,
            // centered along it.
            tierBannerTextPath.moveTo(bounds.left, bounds.top + lineHeight + 3);
            tierBannerTextPath.lineTo(bounds.right, bounds.top + lineHeight + 3);


        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (tierBannerText != null && tierBannerTextPath != null) {
            canvas.drawTextOnPath(tierBannerText.toUpperCase(), tierBannerTextPath, 0, 0, mPaint);
        }
    }

    public static int getBannerBackgroundRegular(Tier tier, boolean enabled) {
        // Purple is the default for an enabled tier whose theme is null or not one of the four
        // listed; the disabled flag overrides any theme.
        int drawable = R.drawable.dms_level_badge_purple;
        if (!enabled) {
            drawable = R.drawable.dms_level_badge_disabled;
        } else if (tier.getTheme() != null){
            switch (tier.getTheme()) {
                case green:
                    drawable = R.drawable.dms_level_badge_green;
                    break;
                case gold:
                    drawable = R.drawable.dms_level_badge_gold;
                    break;
                case silver:
                    drawable = R.drawable.dms_level_badge_silver;
                    break;
                case bronze:
                    drawable = R.drawable.dms_level_badge_bronze;
            }
        }
        return drawable;
    }

    public static int getBannerBackgroundLarge(Tier tier, boolean enabled) {
        int drawable = R.drawable.dms_level_badge_purple_large;
        if (!enabled) {
            // Both banner sizes share the same disabled resource.
            drawable = R.drawable.dms_level_badge_disabled;
        } else if (tier.getTheme() != null) {
            switch (tier.getTheme()) {
                case green:
                    drawable = R.drawable.dms_level_badge_green_large;
                    break;
                case gold:
                    drawable = R.drawable.dms_level_badge_gold_large;
                    break;
                case silver:
                    drawable = R.drawable.dms_level_badge_silver_large;
                    break;
                case bronze:
                    drawable = R.drawable.dms_level_badge_bronze_large;
            }
        }
        return drawable;
    }
}
