/*
 * Draws an entry cost as text. A positive cost shows the amount followed by a square commodity
 * icon. A cost of zero shows a rounded badge in the paint colour with the free text cut out of it,
 * rendered in an offscreen bitmap. Intrinsic size is calculated by measureIntrinsic, which the
 * text-size, padding and bold builders call. The drawn bounds sit 5dp above the bounds passed to
 * setBounds.
 */
package com.renvifen.core.lobby.ui.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class EntryCostDrawable extends Drawable {
    public final static String FREE_STRING = Res.capsString(R.string.free_excl, FontViewUtils.CAPS_CHARACTERS);
    /**
     * CLEAR erases destination pixels, so text drawn with it becomes a transparent cut-out in the
     * badge.
     */
    public final static PorterDuffXfermode XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private final TextPaint textPaint;
    private final Paint paint;
    /**
     * A cost of 0 selects the free badge, and any positive value selects the amount with the icon.
     */
    private int cost;
    private int color;
    private int width;
    private int height;
    /**
     * Padding in pixels around the free text, applied on each side of the badge.
     */
    private int freePadding = 1;
    /**
     * Holds the rectangle as passed to setBounds, before the 5dp upward shift; only its width and
     * height are used, to size the badge.
     */
    private RectF bounds;
    /**
     * Offscreen surface for the free badge, recreated on each bounds change to match the bounds
     * size.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private CommodityKey commodityKey;
    private Drawable commodityDrawable;

    public EntryCostDrawable(CommodityKey commodityKey, int color) {
        this.commodityKey = commodityKey;
        // true selects the flat commodity icon; withPrimaryResId replaces it with the primary one.
        commodityDrawable = CommoditySequenceBuilder.getDrawable(true, this.commodityKey, null).mutate();
        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextAlign(Paint.Align.LEFT);
        paint = new Paint();
        setColor(color);
    }

    /**
     * Callers set the color after with withRawColorId.
     */
    public EntryCostDrawable(CommodityKey commodityKey) {
        this(commodityKey, Color.BLACK);
    }

    /**
     * Intrinsic size stays 0 until measureIntrinsic runs.
     */
    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Do Nothing
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * The colour fills the free badge and tints the cost text.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidateSelf();
    }

    public EntryCostDrawable withRawColorId(int color) {
        setColor(color);
        return this;
    }

    /**
     * Shows the commodity's primary (not flat) icon.
     */
    public EntryCostDrawable withPrimaryResId() {
        commodityDrawable = CommoditySequenceBuilder.getDrawable(false, commodityKey, null).mutate();
        return this;
    }

    public EntryCostDrawable withTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        measureIntrinsic();
        return this;
    }

    public EntryCostDrawable withFreePadding(int padding) {
        this.freePadding = padding;
        measureIntrinsic();
        return this;
    }

    /**
     * Width depends on cost, and withCost does not remeasure, so set the cost before a measuring
     * builder or call this afterwards. For a positive cost, the height is the text's line height
     * and the width adds that height, leaving room for the square icon. For example, with a 20px
     * line height and "5 " measuring 14px, the size is 34 by 20. For a zero cost with freePadding
     * 1, 2 pixels are added to each dimension.
     */
    public void measureIntrinsic() {
        int textWidth = (int) textPaint.measureText(cost > 0 ? cost + " " : FREE_STRING);
        if (cost == 0) {
            int padding = freePadding * 2;
            height = (int) (textPaint.descent() - textPaint.ascent()) + padding;
            width = textWidth + padding;
        } else {
            height = (int) (textPaint.descent() - textPaint.ascent());
            width = height + textWidth;
        }
    }

    public EntryCostDrawable bold(boolean bold) {
        textPaint.setTypeface(bold
                ? Fontain.getDefaultFontFamily().getFont(Weight.BOLD, Width.NORMAL, Slope.NORMAL).getTypeFace()
                : Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        measureIntrinsic();
        return this;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The drawn bounds are moved up 5dp; the superclass passes them to onBoundsChange when
        // they change.
        super.setBounds(
                left,
                top - Utils.pixelsFromDp(5),
                right,
                bottom - Utils.pixelsFromDp(5));
        this.bounds = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The commodity icon is a square at the right edge, with sides equal to the bounds height.
        commodityDrawable.setBounds(bounds.right - bounds.height(),
                bounds.top,
                bounds.right,
                bounds.bottom);
        // Bitmap.createBitmap rejects a zero width or height, so the bounds must be non-empty.
        bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing relies on bounds set through setBounds, because the offscreen canvas and bounds
        // are created there.
        if (cost == 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setXfermode(XFERMODE);
            // Clears the reused bitmap, fills a 2dp-rounded badge, then erases the free text from
            // it with the CLEAR mode.
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.canvas.drawRoundRect(new RectF(0, 0, bounds.width(), bounds.height()), Utils.pixelsFromDp(2), Utils.pixelsFromDp(2), paint);
            this.canvas.drawText(FREE_STRING, freePadding, bounds.height() - freePadding - textPaint.descent(), textPaint);
            // The finished badge is copied onto the target canvas at the shifted bounds.
            canvas.drawBitmap(bitmap, getBounds().left, getBounds().top, null);
        } else {
            textPaint.setXfermode(null);
            textPaint.setColor(color);
            // Placing the baseline descent above the bottom keeps descenders inside the bounds.
            canvas.drawText(cost + " ", getBounds().left, getBounds().bottom - textPaint.descent(), textPaint);
            commodityDrawable.draw(canvas);
        }
    }

    /**
     * Only stores the cost; it neither remeasures nor invalidates.
     */
    public EntryCostDrawable withCost(int cost) {
        this.cost = cost;
        return this;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }
}
