package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.cydero.adapper.animation.EmptyAnimatorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to house all of the animations used in DmsEogoTierView.  It will also house all of the
 * view modification from animations it requires.
 */
public class DmsEogoTierAnimator {

    /**
     * Just a pointer to DmsEogoTierView so we can be lazy and so we don't have to send everything we need at method invocation.
     */
    private final DmsEogoTierView dmsEogoView;

    /**
     * Constructor; does absolutely nothing but remember the DmsEogoTierView pointer.
     *
     * @param dmsEogoTierView The invoking dmsEogoTierView.
     */
    public DmsEogoTierAnimator(final DmsEogoTierView dmsEogoTierView) {
        this.dmsEogoView = dmsEogoTierView;
    }

    public void animateIn(final int delayMillis) {
        final AnimatorSet animator = new AnimatorSet();
        List<Animator> animationList = new ArrayList<Animator>();
        // Building each pop-in immediately sets its view to scale 0. Every listed view is
        // therefore hidden from this point, including during the start delay.
        animationList.add(getPopInanimation(dmsEogoView.tierTitle));
        animationList.add(getPopInanimation(dmsEogoView.tierSubtitle));
        animationList.add(getPopInanimation(dmsEogoView.tierImage));
        animationList.add(getPopInanimation(dmsEogoView.rewardsLayout));
        // The separator only animates when both reward kinds exist. Otherwise its scale and
        // visibility are left unchanged.
        if (dmsEogoView.hasCurrencyRewards && dmsEogoView.hasVanityRewards) {
            animationList.add(getPopInanimation(dmsEogoView.rewardsSeparator));
        }
        animationList.add(getPopInanimation(dmsEogoView.vanityRewards));
        animationList.add(getPopInanimation(dmsEogoView.continueButton));
        // Views pop in one after another at 100ms each. Six views take 600ms, and seven with the
        // separator take 700ms, after the delay.
        animator.playSequentially(animationList);
        animator.setStartDelay(delayMillis);
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                dmsEogoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                dmsEogoView.animating = false;
            }
        });
        animator.start();
    }

    private AnimatorSet getPopInanimation(View view) {
        final Animator titleScaleInX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1.2f);
        final Animator titleScaleInY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1.2f);
        final Animator titleScaleOutX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.2f, 1f);
        final Animator titleScaleOutY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.2f, 1f);

        // Scale 0 with VISIBLE keeps the view's layout space while it waits for its turn.
        view.setScaleX(0);
        view.setScaleY(0);
        view.setVisibility(View.VISIBLE);

        final AnimatorSet titleAnimator = new AnimatorSet();
        titleAnimator.playTogether(titleScaleInX, titleScaleInY);
        titleAnimator.playTogether(titleScaleOutX, titleScaleOutY);
        // Each view overshoots to 1.2 and then settles at 1. Y follows X through the playTogether
        // pairs.
        titleAnimator.playSequentially(titleScaleInX, titleScaleOutX);
        // 50ms applies to each of the two steps.
        titleAnimator.setDuration(50);
        return titleAnimator;
    }
}
