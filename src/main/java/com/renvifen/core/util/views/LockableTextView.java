/*
 * A text view that switches between an unlocked and a locked label. setLabels stores both labels
 * and shows the unlocked one. lock swaps the text at once, while unlock fades the view out, swaps
 * the text when the fade-out ends, then fades it back in. setLabels must run first, or lock and
 * unlock set null text.
 */
package com.renvifen.core.util.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.fontain.views.FontTextView;

public class LockableTextView extends FontTextView {
    private String unlockedText;
    private String lockedText;

    public LockableTextView(Context context) {
        super(context);
    }

    public LockableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLabels(String unlocked, String locked) {
        unlockedText = unlocked;
        lockedText = locked;
        setText(unlockedText);
    }

    public void lock() {
        setText(lockedText);
    }

    public void unlock() {
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(unlockedText);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f);
        AnimatorSet sequential = new AnimatorSet();
        // playSequentially starts fadeIn only after fadeOut ends, so the fade-in always follows
        // the label swap; both animations use the default duration.
        sequential.playSequentially(fadeOut, fadeIn);
        sequential.start();
    }
}
