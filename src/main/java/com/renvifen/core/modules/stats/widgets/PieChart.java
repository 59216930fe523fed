/*
 * Draws a pie chart whose slices are sized by each item's share of the summed counts. The caller
 * sets geometry and background color, then calls setData, which totals the counts and arms a
 * one-shot draw state. The next onDraw paints the background, fills and outlines each slice, and
 * then marks the chart drawn. After that, onDraw paints nothing until setData or setState rearms
 * it.
 */
package com.renvifen.core.modules.stats.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class PieChart extends View {

    /**
     * The first slice starts here; Canvas arc angles run clockwise from the 3 o'clock direction.
     */
    private static final float START_INC = 30;
    private static final int WAIT = 0;
    private static final int IS_READY_TO_DRAW = 1;
    private static final int IS_DRAW = 2;
    private int mOverlayId;
    private Paint mBgPaints = new Paint();
    private int mBgColor;
    private Paint mLinePaints = new Paint();
    private float mStart, mSweep;
    private int mGapLeft, mGapRight, mGapTop, mGapBottom;
    private int mHeight, mWidth;
    private int mState = WAIT;
    private int mTotalQuantity = 0;
    private List<PieItem> mDataArray;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == IS_READY_TO_DRAW) {
            canvas.drawColor(mBgColor);
            mBgPaints.setAntiAlias(true);
            mBgPaints.setStyle(Paint.Style.FILL);
            mBgPaints.setColor(0x88FF0000);
            mBgPaints.setStrokeWidth(0.5f);
            mLinePaints.setAntiAlias(true);
            mLinePaints.setStyle(Paint.Style.STROKE);
            mLinePaints.setColor(Color.BLACK);
            mLinePaints.setStrokeWidth(0.5f);

            // The oval is the view size set in setGeometry minus the four gaps; without
            // setGeometry every bound is 0 and nothing visible is drawn.
            RectF mOvals = new RectF(mGapLeft, mGapTop, mWidth - mGapRight, mHeight - mGapBottom);
            mStart = START_INC;
            for (PieItem item : mDataArray) {
                mBgPaints.setColor(item.color);
                // The slice angle is the item's fraction of 360. Counts 1 and 3 total 4, giving 90
                // and 270 degrees, so the slices span 30 to 120 and 120 to 390.
                mSweep = (float) 360 * ((float) item.count / (float) mTotalQuantity);
                canvas.drawArc(mOvals, mStart, mSweep, true, mBgPaints);
                // Redraws the same arc with the black stroke paint to outline the slice over its
                // fill.
                canvas.drawArc(mOvals, mStart, mSweep, true, mLinePaints);
                mStart += mSweep;
            }
            mState = IS_DRAW;
        }
    }

    public void setGeometry(int w, int h, int pl, int pr, int pt, int pb) {
        mWidth = w;
        mHeight = h;
        mGapLeft = pl;
        mGapRight = pr;
        mGapTop = pt;
        mGapBottom = pb;
    }

    public void setSkinParams(int bg_color) {
        mBgColor = bg_color;
    }

    public void setData(List<PieItem> data) {
        mDataArray = data;
        mState = IS_READY_TO_DRAW;
        mTotalQuantity = 0;
        for (PieItem item : mDataArray) {
            mTotalQuantity += item.count;
        }
    }

    public void setState(int state) {
        mState = state;
    }

    public static class PieItem {
        public String label;
        public int count;
        public int color;
        public float percent;

        /**
         * onDraw reads only count and color; label and percent are stored for callers.
         */
        public PieItem(int qty, String lbl, float per, int c) {
            count = qty;
            label = lbl;
            percent = per;
            color = c;
        }
    }

    /**
     * Clamps the index instead of throwing. -1 returns the first item's color, size() or more
     * returns the last item's, and 0 comes back while no data is set.
     */
    public int getColorValue(int index) {
        if (mDataArray == null) {
            return 0;
        } else if (index < 0) {
            return mDataArray.get(0).color;
        } else if (index >= mDataArray.size()) {
            return mDataArray.get(mDataArray.size() - 1).color;
        }

        return mDataArray.get(index).color;
    }

}
