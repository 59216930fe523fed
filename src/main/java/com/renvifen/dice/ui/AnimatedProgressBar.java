package com.renvifen.dice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar whose progress, once shown, moves to a new value with an animation instead of jumping
 * there.
 */
public class AnimatedProgressBar extends ProgressBar {
    public AnimatedProgressBar(Context context) {
        super(context);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Set at once while not yet shown (as during inflation), animated afterwards.
        super.setProgress(progress, isAttachedToWindow());
    }
}
