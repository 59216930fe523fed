/*
 * Runs the scripted animations for a DmsEogoView by reaching straight into its fields: a bounce-in
 * of the continue button, a shrink, swap and grow of the streak cup image, and a flashing star
 * burst. When the last scale step of the cup sequence ends it starts the stars, so a call to
 * animateCupChange also leads into animateStars. animateIn clears the view's shared animating flag
 * when it finishes. The DmsEogoView's continue button, cup image, star layout and eight star views
 * must already be assigned before the matching method runs.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to house all of the animations used in DmsEogoView.  It will also house all of the
 * view modification from animations it requires.
 */
public class DmsEogoAnimator {

    /**
     * Just a pointer to DmsEogoView so we can be lazy and so we don't have to send everything we need at method invocation.
     */
    private final DmsEogoView dmsEogoView;

    /**
     * Constructor; does absolutely nothing but remember the DmsEogoView pointer.
     *
     * @param dmsEogoView The invoking dmsEogoView.
     */
    public DmsEogoAnimator(final DmsEogoView dmsEogoView) {
        // The view is kept for the animator's whole life; each method reads its child views from
        // it at call time.
        this.dmsEogoView = dmsEogoView;
    }

    /**
     * Fades the continue button in while it bounces up into place.
     */
    public void animateIn(final int delayMillis) {
        // Pushes the button 200dp below its place before the start delay, so it stays out of sight
        // until the bounce begins.
        final int initialYpx = Utils.pixelsFromDp(200f);
        dmsEogoView.continueButton.setTranslationY(initialYpx);
        // These values are raw pixels: the bounce runs from 50 px below its place up to 0, with
        // the alpha fade playing at the same time.
        final Animator continueButtonTranslation = ObjectAnimator.ofFloat(dmsEogoView.continueButton, View.TRANSLATION_Y, 50f, 0f);
        final Animator continueButtonAlpha = ObjectAnimator.ofFloat(dmsEogoView.continueButton, View.ALPHA, 0f, 1f);
        continueButtonTranslation.setInterpolator(new BounceInterpolator());
        final AnimatorSet continueButtonAnimator = new AnimatorSet();
        continueButtonAnimator.playTogether(continueButtonTranslation, continueButtonAlpha);
        // The button animation is wrapped in an outer set through a list so more animations can be
        // played alongside it.
        final AnimatorSet animator = new AnimatorSet();
        final List<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(continueButtonAnimator);
        animator.playTogether(animatorList);
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // The overlay is shown only when the set starts, after the delay, not when
                // animateIn is called.
                dmsEogoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Clears the flag shared with the view; this method never sets it to true.
                dmsEogoView.animating = false;
            }
        });
        animator.setStartDelay(delayMillis);
        animator.start();
    }

    public void animateCupChange(final int cupImage)
    {
        // Same cup animation with no extra listener for the caller.
        animateCupChange(cupImage, null);
    }

    public void animateCupChange(final int cupImage, EmptyAnimatorListener listener)
    {
        // Each stage is an X animator paired with a Y animator on the cup image: shrink to 0, grow
        // to 1.3, then settle back to 1.
        final Animator scaleDownTrophyX = ObjectAnimator.ofFloat(dmsEogoView.streakCupImage, View.SCALE_X, 1f, 0f);
        final Animator scaleDownTrophyY = ObjectAnimator.ofFloat(dmsEogoView.streakCupImage, View.SCALE_Y, 1f, 0f);
        // The image is swapped only once the cup has shrunk to nothing, so the change is hidden.
        scaleDownTrophyX.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dmsEogoView.streakCupImage.setImageResource(cupImage);
            }
        });
        final Animator scaleUpTrophyX = ObjectAnimator.ofFloat(dmsEogoView.streakCupImage, View.SCALE_X, 0f, 1.3f);
        final Animator scaleUpTrophyY = ObjectAnimator.ofFloat(dmsEogoView.streakCupImage, View.SCALE_Y, 0f, 1.3f);
        final Animator scaleBackDownTrophyX = ObjectAnimator.ofFloat(dmsEogoView.streakCupImage, View.SCALE_X, 1.3f, 1f);
        final Animator scaleBackDownTrophyY = ObjectAnimator.ofFloat(dmsEogoView.streakCupImage, View.SCALE_Y, 1.3f, 1f);
        final AnimatorSet streakTrophyAnimator = new AnimatorSet();
        // The three playTogether calls tie each Y animator to its X partner, and playSequentially
        // then orders the X animators, so each pair starts as the one before it ends.
        streakTrophyAnimator.playTogether(scaleDownTrophyX, scaleDownTrophyY);
        streakTrophyAnimator.playTogether(scaleUpTrophyX, scaleUpTrophyY);
        streakTrophyAnimator.playTogether(scaleBackDownTrophyX, scaleBackDownTrophyY);
        streakTrophyAnimator.playSequentially(scaleDownTrophyX, scaleUpTrophyX, scaleBackDownTrophyX);
        // When the cup settles the stars play with times 1, that is two passes.
        scaleBackDownTrophyX.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                animateStars(0, 1);
            }
        });
        // The caller's listener is attached to the whole set, so its end callback runs only after
        // all three stages finish.
        if (listener != null) streakTrophyAnimator.addListener(listener);
        // The duration applies to each child, so the cup takes 3 × 200 = 600 ms after the 2000 ms
        // delay.
        streakTrophyAnimator.setDuration(200);
        streakTrophyAnimator.setStartDelay(2000);
        streakTrophyAnimator.start();
    }

    public void animateStars(final int delay, final int times) {
        // The star layout as a whole fades in before the two twinkle phases and fades out after
        // them.
        final ObjectAnimator fadeStarsIn = ObjectAnimator.ofFloat(dmsEogoView.animStarsLayout, View.ALPHA, 0f, 1f);
        final ObjectAnimator fadeStarsOut = ObjectAnimator.ofFloat(dmsEogoView.animStarsLayout, View.ALPHA, 1f, 0f);
        // Stars shrink to 70% in the first phase and grow back to 100% in the second.
        final float scaleDown = .7f;
        // Stars alternate between full alpha and 0.3: odd-numbered stars brighten while even ones
        // dim in the first phase, and the roles swap in the second.
        final ObjectAnimator starAnim1FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar1, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim2FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar2, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim3FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar3, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim4FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar4, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim5FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar5, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim6FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar6, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim7FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar7, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim8FadeOut = ObjectAnimator.ofFloat(dmsEogoView.animStar8, View.ALPHA, 1f, .3f);
        final ObjectAnimator starAnim1FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar1, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim2FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar2, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim3FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar3, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim4FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar4, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim5FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar5, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim6FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar6, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim7FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar7, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim8FadeIn = ObjectAnimator.ofFloat(dmsEogoView.animStar8, View.ALPHA, .3f, 1f);
        final ObjectAnimator starAnim1ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar1, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim1ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar1, View.SCALE_Y, 1f, scaleDown);
        final ObjectAnimator starAnim2ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar2, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim2ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar2, View.SCALE_Y, 1f, scaleDown);
        final ObjectAnimator starAnim3ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar3, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim3ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar3, View.SCALE_Y, 1f, scaleDown);
        final ObjectAnimator starAnim4ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar4, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim4ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar4, View.SCALE_Y, 1f, scaleDown);
        final ObjectAnimator starAnim5ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar5, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim5ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar5, View.SCALE_Y, 1f, scaleDown);
        final ObjectAnimator starAnim6ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar6, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim6ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar6, View.SCALE_Y, 1f, scaleDown);
        final ObjectAnimator starAnim7ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar7, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim7ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar7, View.SCALE_Y, 1f, scaleDown);
        final ObjectAnimator starAnim8ScaleDownX = ObjectAnimator.ofFloat(dmsEogoView.animStar8, View.SCALE_X, 1f, scaleDown);
        final ObjectAnimator starAnim8ScaleDownY = ObjectAnimator.ofFloat(dmsEogoView.animStar8, View.SCALE_Y, 1f, scaleDown);

        final ObjectAnimator starAnim1ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar1, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim1ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar1, View.SCALE_Y, scaleDown, 1f);
        final ObjectAnimator starAnim2ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar2, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim2ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar2, View.SCALE_Y, scaleDown, 1f);
        final ObjectAnimator starAnim3ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar3, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim3ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar3, View.SCALE_Y, scaleDown, 1f);
        final ObjectAnimator starAnim4ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar4, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim4ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar4, View.SCALE_Y, scaleDown, 1f);
        final ObjectAnimator starAnim5ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar5, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim5ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar5, View.SCALE_Y, scaleDown, 1f);
        final ObjectAnimator starAnim6ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar6, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim6ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar6, View.SCALE_Y, scaleDown, 1f);
        final ObjectAnimator starAnim7ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar7, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim7ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar7, View.SCALE_Y, scaleDown, 1f);
        final ObjectAnimator starAnim8ScaleUpX = ObjectAnimator.ofFloat(dmsEogoView.animStar8, View.SCALE_X, scaleDown, 1f);
        final ObjectAnimator starAnim8ScaleUpY = ObjectAnimator.ofFloat(dmsEogoView.animStar8, View.SCALE_Y, scaleDown, 1f);

        final AnimatorSet starAnimator = new AnimatorSet();
        // First phase, anchored on starAnim1FadeIn: odd stars fade in, even stars fade out, and
        // all eight shrink.
        starAnimator.playTogether(starAnim1FadeIn, starAnim3FadeIn, starAnim5FadeIn, starAnim7FadeIn, starAnim2FadeOut, starAnim4FadeOut, starAnim6FadeOut, starAnim8FadeOut, starAnim1ScaleDownX, starAnim1ScaleDownY, starAnim2ScaleDownX, starAnim2ScaleDownY, starAnim3ScaleDownX, starAnim3ScaleDownY, starAnim4ScaleDownX, starAnim4ScaleDownY, starAnim5ScaleDownX, starAnim5ScaleDownY, starAnim6ScaleDownX, starAnim6ScaleDownY, starAnim7ScaleDownX, starAnim7ScaleDownY, starAnim8ScaleDownX, starAnim8ScaleDownY);
        // Second phase, anchored on starAnim2FadeIn: even stars fade in, odd stars fade out, and
        // all eight grow back.
        starAnimator.playTogether(starAnim2FadeIn, starAnim4FadeIn, starAnim6FadeIn, starAnim8FadeIn, starAnim1FadeOut, starAnim3FadeOut, starAnim5FadeOut, starAnim7FadeOut, starAnim1ScaleUpX, starAnim1ScaleUpY, starAnim2ScaleUpX, starAnim2ScaleUpY, starAnim3ScaleUpX, starAnim3ScaleUpY, starAnim4ScaleUpX, starAnim4ScaleUpY, starAnim5ScaleUpX, starAnim5ScaleUpY, starAnim6ScaleUpX, starAnim6ScaleUpY, starAnim7ScaleUpX, starAnim7ScaleUpY, starAnim8ScaleUpX, starAnim8ScaleUpY);
        // Orders the two anchors between the layout fades, and each anchor carries its whole
        // phase, giving four stages in a row.
        starAnimator.playSequentially(fadeStarsIn, starAnim1FadeIn, starAnim2FadeIn, fadeStarsOut);
        starAnimator.addListener(
                new EmptyAnimatorListener() {

                    // Count of restarts so far; it belongs to this listener, so each call to
                    // animateStars keeps its own count.
                    int repeat = 0;

                    // Runs on every pass, so each pass starts with the layout transparent and the
                    // odd stars hidden until their first phase sets them to 0.3 and fades them in.
                    public void onAnimationStart(Animator animator) {
                        dmsEogoView.animStarsLayout.setVisibility(View.VISIBLE);
                        dmsEogoView.animStarsLayout.setAlpha(0f);
                        dmsEogoView.animStar1.setAlpha(0f);
                        dmsEogoView.animStar3.setAlpha(0f);
                        dmsEogoView.animStar5.setAlpha(0f);
                        dmsEogoView.animStar7.setAlpha(0f);
                    }

                    public void onAnimationEnd(final Animator animator) {
                        // The set restarts until repeat reaches times, so it plays times + 1
                        // passes in all; with times 1 it runs twice. After the last pass the
                        // layout is left at alpha 0 but still VISIBLE.
                        if (repeat < times) {
                            repeat++;
                            starAnimator.start();
                        }
                    }
                }
        );
        // Each of the four stages lasts 200 ms, so one pass takes 800 ms.
        starAnimator.setDuration(200);
        starAnimator.start();
    }

}
