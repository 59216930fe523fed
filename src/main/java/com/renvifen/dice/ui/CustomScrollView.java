package com.renvifen.dice.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that can scroll to a position over a given duration and tell a listener when it gets
 * there (smoothScrollTo has a fixed duration and no callback).
 */
public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls vertically to y in duration milliseconds; listener (may be null) hears the animation.
     */
    public void smoothierScrollTo(int y, long duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
