/*
 * Draws a font text view that can reveal itself from left to right. While a slide-in runs, draw
 * clips away a rectangle that starts out covering the whole view, and the rectangle's left edge
 * moves from 0 to the view's width, so the drawn area grows from the left until all of it shows.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.fontain.views.FontTextView;

/**
 * A TextView for the streak banner that can slide in: while it's animating, a clip masks out a specified
 * rectangle of the view, and that rectangle shrinks as the animation runs.
 */
public class AnimatedBannerTextView extends FontTextView {

    /**
     * Mask rectangle; onSizeChanged sizes it to the whole view, and only its left edge moves
     * during a slide-in.
     */
    private Rect mRect = new Rect();
    /**
     * Set and cleared only by the slide-in animator's listener; draw clips only while it is true.
     */
    private boolean isAnimating = false;

    public AnimatedBannerTextView(Context context) {
        super(context);
    }

    public AnimatedBannerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedBannerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the mask matching the view's current size so a later slide-in hides the whole view
        // at its start.
        mRect.set(0, 0, w, h);
    }


    public void animateSlideIn(int duration) {
        // The animated value is the mask's left edge in pixels; if the view has no width yet the
        // range is 0 to 0 and nothing is hidden.
        ValueAnimator animator = ValueAnimator.ofInt(0, getWidth());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // E.g. with width 300 and value 150, pixels 150 to 300 are masked and the left
                // half shows; invalidate makes draw run again with the new edge.
                mRect.left = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // Puts the mask back to full width so the next slide-in starts fully hidden again.
                mRect.left = 0;
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isAnimating) {
            canvas.save();
            // DIFFERENCE keeps everything outside mRect, so the masked part stays blank.
            canvas.clipRect(mRect, Region.Op.DIFFERENCE);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
