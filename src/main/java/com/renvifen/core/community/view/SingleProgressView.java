/*
 * Shows progress toward one reward at a time, on a bar with a single mark at seven eighths of its
 * width. start and gap define the current segment. A Sizer supplies each segment's length, and
 * setCurrencyProgress moves to the segment that contains the value. When the bar fills,
 * onProgressFilled advances to the next segment and resumes animating toward the last target.
 */
package com.renvifen.core.community.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

public class SingleProgressView extends AbstractPersonalProgressView {
    /**
     * The last value passed to animateTo, reused each time a segment fills.
     */
    private int target;
    private int gap;
    private int start;
    private Drawable prize;
    private Sizer sizer;

    public SingleProgressView(Context context) {
        super(context);
        setCount(1);
    }

    public SingleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCount(1);
    }

    public SingleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCount(1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCount(1);
    }

    @Override
    protected void layoutMarks(Rect[] positions) {
        Rect position = positions[0];
        // The mark sits one eighth of the bar width in from the right edge, which matches the
        // 0.875 factor in computeProgress.
        int center = (int) (barBounds.right - barBounds.width() / 8.0f);
        position.set(center - GAP_WIDTH_HALF, (int) barBounds.top, center + GAP_WIDTH_HALF, (int) barBounds.bottom);
        invalidate();
    }

    @Override
    protected float computeProgress(int value) {
        // Reaching the segment end fills the bar to the mark, and higher values stay there; for
        // example, start 100, gap 50 and value 125 give 0.875 × 0.5 = 0.4375.
        return 0.875f * Math.min(1, (float) (value - start) / (float) gap);
    }

    @Override
    public void animateTo(int value) {
        this.target = value;
        super.animateTo(value);
    }

    public void setBenchmarks(Drawable iconFull, int previousValue, int upcomingValue) {
        prize = iconFull;
        start = previousValue;
        gap = upcomingValue;

        benchmarks.clear();
        setCount(1);
        // The benchmark's value is the end of the segment, previousValue plus upcomingValue.
        Benchmark benchmark = new Benchmark(iconFull, previousValue + upcomingValue).setX(getXCenterOfMark(0));
        benchmarks.add(benchmark);
        invalidate();
    }

    public interface Sizer {
        /**
         * Receives the value where a segment starts and returns that segment's length.
         */
        int getSize(int index);
    }

    public void setSizer(Sizer aSizer) {
        sizer = aSizer;
    }

    @Override
    public void setCurrencyProgress(int aProgress) {
        // A Sizer must be set, and sizes must be positive for the loop to end. The walk only moves
        // forward from start; with start 0, sizes of 100 and progress 250, it stops at 200 and
        // sets the segment 200 to 300.
        int progressBenchmark = start;
        while (aProgress >= progressBenchmark + sizer.getSize(progressBenchmark)) {
            progressBenchmark += sizer.getSize(progressBenchmark);
        }
        setBenchmarks(prize, progressBenchmark, sizer.getSize(progressBenchmark));
        super.setCurrencyProgress(aProgress);
    }

    @Override
    protected void onProgressFilled() {
        // Moves start to the end of the filled segment, then resets progress to that new start,
        // which also re-sizes the segment through the Sizer, and finally animates again toward the
        // stored target.
        setBenchmarks(prize, start + gap, gap);
        setCurrencyProgress(start);
        animateTo(target);
    }
}
