/*
 * Fills the benchmarks list shared with AbstractPersonalProgressView with one icon per value,
 * places each at the parent's mark centre, and then requests a redraw.
 */
package com.renvifen.core.community.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.renvifen.dice.free.R;

public class PersonalProgressView extends AbstractPersonalProgressView {
    public PersonalProgressView(Context context) {
        super(context);
    }

    public PersonalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PersonalProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBenchmarks(Drawable iconFull, boolean includeLast, int... benchmarkValues) {
        benchmarks.clear();
        int benchmarksSize = benchmarkValues.length;
        // setCount runs before the loop, so getXCenterOfMark is queried for indices 0 to n-1 only
        // after the count has changed.
        setCount(benchmarksSize);
        for (int i = 0; i < benchmarksSize; ++i) {
            int value = benchmarkValues[i];
            Resources res = getResources();
            // A value of 0 takes the start icon even when it is last. Otherwise, when includeLast
            // is set, the last entry takes the community icon. Every other entry gets its own
            // mutated copy of iconFull, so changing one copy does not alter the others.
            Drawable icon = value == 0 ? res.getDrawable(R.drawable.community_event_icon_start) : i == benchmarksSize-1 && includeLast ? res.getDrawable(R.drawable.community_event_icon_community) : iconFull.getConstantState().newDrawable().mutate();

            Benchmark benchmark = new Benchmark(icon, value).setX(getXCenterOfMark(i));
            benchmarks.add(benchmark);
        }

        invalidate();
    }
}
