/*
 * Cycles a TextView through a list of string resources. It fades the text out over 300 ms, swaps
 * in the string, fades back in over 300 ms, then waits 5 seconds and moves to the next entry,
 * wrapping at the end. The cycle continues until setStopRotation(true) is called.
 */
package com.renvifen.core.newGameMenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;

public class TextListCrossFadeAnimation {

    private TextView textView;
    private boolean stopRotation = false;

    //Animation Related declarations
    private int curPosition;
    private View mainView;
    private int[] textIds;

    public TextListCrossFadeAnimation(View mainView, TextView textView, boolean stopRotation, int[] textIds) {
        this.textView = textView;
        this.stopRotation = stopRotation;
        this.mainView = mainView;
        this.textIds = textIds;
    }

    public void rotate(int position) {
        // Each rotate call also schedules the next one, so the loop stops at the first call made
        // after stopRotation becomes true. An animation already running still finishes.
        if (textView != null && !this.stopRotation && curPosition != position) {
            this.curPosition = position;
            animateSubtitleChange(position);
        }
    }

    private void animateSubtitleChange(final int position) {
        // Wraps to the start, so with three ids position 2 is followed by 0. With a single id the
        // next position is 0, which equals curPosition, so the loop ends after one pass.
        final int nextPosition = ((position + 1) < textIds.length) ? (position + 1) : 0;

        ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(textView, View.ALPHA, 1.0f, 0.0f);
        final ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(textView, View.ALPHA, 0.0f, 1.0f);

        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The text is swapped while the view is fully transparent, so the change is
                // hidden.
                textView.setText(textIds[position]);
            }
        });

        fadeInAnimation.setDuration(300);
        final int nextPos = nextPosition;
        fadeInAnimation.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The delayed call goes through mainView's message queue.
                mainView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotate(nextPos);
                    }
                }, 5000);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeOutAnimation, fadeInAnimation);
        set.start();
    }

    public void setStopRotation(boolean stopRotation) {
        this.stopRotation = stopRotation;
    }
}
