/*
 * Builds animators for list item views: a two-axis bounce scale, height expand and collapse driven
 * through layout params, a horizontal slide-in, and a fade-out. Expand, collapse and slide-in
 * measure the view first, so they need layout params to be set. The methods only build animators;
 * callers set durations and start them.
 */
package com.cydero.adapper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.cydero.adapper.animation.EmptyAnimatorListener;

public class Animators {

    /**
     * Both axes animate together from overShootScale back to 1 with a bounce interpolator. With
     * 0.8, the view grows from 80% to full size.
     */
    public static AnimatorSet getBounceInAnimator(final View view, float overShootScale) {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", overShootScale, 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", overShootScale, 1f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleDownX, scaleDownY);
        scaleSet.setInterpolator(new BounceInterpolator());
        return scaleSet;
    }

    public static ValueAnimator getExpandAnimator(final View view, int height) {
        // Zero or negative means measure the view. A negative layout height, the wrap or match
        // constants, is measured UNSPECIFIED to get its natural height. Otherwise that fixed
        // height is measured EXACTLY.
        if(height <=0 ) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.AT_MOST), view.getLayoutParams().height < 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
            height = view.getMeasuredHeight();
        }
        // The height runs from 1 up to the target. A measured 120 px view goes 1 → 120 and ends at
        // exactly that height.
        ValueAnimator animator = ValueAnimator.ofInt(1, height);
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view stays invisible while it grows and is shown only when the animation
                // ends.
                view.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each frame writes the animated height into the layout params and reapplies them,
                // so the view is laid out again at the new size.
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });

        return animator;
    }

    public static Animator getCollapseAnimator(final View view) {

        // The same measuring as the expand path, so the collapse starts from the view's measured
        // height rather than its layout params value.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.AT_MOST), view.getLayoutParams().height < 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));

        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getMeasuredHeight(), 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The shared params object is changed in place, and requestLayout makes the change
                // take effect.
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        return valueAnimator;
    }

    public static ObjectAnimator getSlideInAnimator(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.AT_MOST), view.getLayoutParams().height < 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        // The view starts shifted right by its own measured width and slides back to its resting
        // position.
        return ObjectAnimator.ofFloat(view, "translationX", view.getMeasuredWidth(), 0);
    }

    public static Animator getFadeOutAnimator(final View view) {
        // Fades from the current alpha, not from 1, so a half-faded view goes 0.5 → 0 without a
        // jump.
        return ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0);
    }
}
