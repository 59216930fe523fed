/*
 * Drives a staged reveal on a FinalBossDmsEogoView by reading and animating its package-visible
 * child views. animateIn pops in the title text, the title view and the trophy, then shakes the
 * trophy. The shake's end listener starts the lid-open and light-ray sequence, and that sequence's
 * end listener starts the prize fly-out. The later stages are started from listeners rather than
 * from the root set, so cancelling the root set does not stop them. The hasCurrencyRewards and
 * hasVanityRewards flags decide whether a separator pops in before the continue button.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FinalBossDmsEogoAnimator {

    private final FinalBossDmsEogoView dmsEogoView;

    public FinalBossDmsEogoAnimator(FinalBossDmsEogoView dmsEogoView) {
        this.dmsEogoView = dmsEogoView;
    }

    /**
     * Animate in the chest rewards, then shake and open the trophy
     *
     * @param waitDuration - start delay before the animation begins
     */
    public void animateIn(int waitDuration) {
        // Set before any animator runs, so the flag is already true during the start delay.
        dmsEogoView.wasAnimated = true;
        AnimatorSet rootSet = new AnimatorSet();
        // Building this set already calls setupChestRewards and leaves the three views visible but
        // at scale 0, so they stay hidden through waitDuration. The listener calls
        // setupChestRewards again when the pops actually begin.
        AnimatorSet chestRewards = getChestRewardsInAnimation();
        chestRewards.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dmsEogoView.setupChestRewards();
            }
        });
        AnimatorSet trophyAnimation = getTrophyShakeAnimation();

        ArrayList<Animator> sequence = new ArrayList<Animator>();
        sequence.add(chestRewards);
        sequence.add(trophyAnimation);

        // The shake starts only after the last pop ends, and setStartDelay holds the whole chain
        // back by waitDuration milliseconds.
        rootSet.playSequentially(sequence);
        rootSet.setStartDelay(waitDuration);
        rootSet.start();
    }

    private AnimatorSet getChestRewardsInAnimation() {
        dmsEogoView.setupChestRewards();

        AnimatorSet titlesInAnimation = new AnimatorSet();
        // The pops run one after another: text first, then the title view, then the trophy.
        titlesInAnimation.playSequentially(getPopInanimation(dmsEogoView.titleText),
                getPopInanimation(dmsEogoView.titleView),
                getPopInanimation(dmsEogoView.trophy));

        return titlesInAnimation;
    }

    /**
     * Produces an overshoot pop that scales from 0 to 1.2, then from 1.2 to 1. The three calls
     * merge into one graph that pairs X with Y in each phase and runs the settle phase after the
     * grow phase. setDuration(100) applies to each child, so one pop lasts about 200 ms.
     */
    private AnimatorSet getPopInanimation(View view) {
        view.setScaleX(0);
        view.setScaleY(0);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator titleScaleInX = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{0f, 1.2f});
        ObjectAnimator titleScaleInY = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{0f, 1.2f});
        ObjectAnimator titleScaleOutX = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{1.2f, 1f});
        ObjectAnimator titleScaleOutY = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{1.2f, 1f});

        AnimatorSet titleScaleIn = new AnimatorSet();
        titleScaleIn.playTogether(titleScaleInX, titleScaleInY);
        titleScaleIn.playTogether(titleScaleOutX, titleScaleOutY);
        titleScaleIn.playSequentially(titleScaleInX, titleScaleOutX);
        titleScaleIn.setDuration(100);

        return titleScaleIn;
    }

    private AnimatorSet getTrophyShakeAnimation() {
        // The trophy swings through 0, -5, 5, -5, 5 and back to 0 degrees. Each leg lasts 60 ms,
        // so one shake takes 300 ms.
        Animator bodyInitialRotate = ObjectAnimator.ofFloat(dmsEogoView.trophy,View.ROTATION,0,-5);
        Animator bodyIntermediateRotate1 = ObjectAnimator.ofFloat(dmsEogoView.trophy,View.ROTATION,-5,5);
        Animator bodyIntermediateRotate2 = ObjectAnimator.ofFloat(dmsEogoView.trophy,View.ROTATION,5,-5);
        Animator bodyIntermediateRotate3 = ObjectAnimator.ofFloat(dmsEogoView.trophy,View.ROTATION,-5,5);
        Animator bodyFinalRotate = ObjectAnimator.ofFloat(dmsEogoView.trophy,View.ROTATION,5,0);


        final AnimatorSet trophyShake = new AnimatorSet();
        trophyShake.playSequentially(bodyInitialRotate,bodyIntermediateRotate1,bodyIntermediateRotate2,bodyIntermediateRotate3,bodyFinalRotate);
        trophyShake.setDuration(60);
        trophyShake.addListener(new EmptyAnimatorListener() {
            // The first end raises the count from 0 to 1 and replays the shake, and the second end
            // opens the trophy. The trophy therefore shakes twice, for about 600 ms, before
            // opening.
            int shakeCount = 0;
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shakeCount < 1) {
                    shakeCount++;
                    trophyShake.start();
                } else {
                    getOpenAnimation();
                }
            }
        });
        return trophyShake;
    }

    private void getOpenAnimation() {
        // trophy lid animation
        Animator lidOpen = ObjectAnimator.ofFloat(dmsEogoView.streakTrophyLid,View.TRANSLATION_Y,0, -Utils.pixelsFromDp(100));
        Animator lidFadeOut = ObjectAnimator.ofFloat(dmsEogoView.streakTrophyLid,View.ALPHA,1,0);

        // trophy squeeze animation
        dmsEogoView.trophy.setPivotY(dmsEogoView.trophy.getHeight());
        Animator shrink = ObjectAnimator.ofFloat(dmsEogoView.trophy,View.SCALE_Y,1,.6f);
        Animator stretch = ObjectAnimator.ofFloat(dmsEogoView.trophy,View.SCALE_Y,.6f,1);

        // light rays animation
        Animator lightRayFadeIn = ObjectAnimator.ofFloat(dmsEogoView.streakTrophyRays,View.ALPHA,0,1);

        Animator lightRayZoomInX = ObjectAnimator.ofFloat(dmsEogoView.streakTrophyRays,View.SCALE_X,1,15);
        Animator lightRayZoomInY = ObjectAnimator.ofFloat(dmsEogoView.streakTrophyRays,View.SCALE_Y,1,15);

        Animator lightRayZoomOutX = ObjectAnimator.ofFloat(dmsEogoView.streakTrophyRays,View.SCALE_X,15,0);
        Animator lightRayZoomOutY = ObjectAnimator.ofFloat(dmsEogoView.streakTrophyRays,View.SCALE_Y,15,0);

        AnimatorSet fullSequence = new AnimatorSet();
        // These calls build one graph. It runs shrink, then stretch, then the lid rising 100 dp
        // over 120 ms while the rays fade in. Next the rays grow to 15x while the lid fades, and
        // finally the rays shrink from 15x to 0. Animators without a set duration use the animator
        // default.
        fullSequence.playTogether(lidOpen, lightRayFadeIn);

        lidOpen.setDuration(120);

        fullSequence.playTogether(lightRayZoomInX,lightRayZoomInY,lidFadeOut);
        fullSequence.playTogether(lightRayZoomOutX, lightRayZoomOutY);
        fullSequence.playSequentially(shrink,stretch,lidOpen,lightRayZoomInX, lightRayZoomOutX);

        fullSequence.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dmsEogoView.streakTrophyRays.setVisibility(View.VISIBLE);
                // Alpha is forced to 0 as the sequence begins, so the rays appear from fully
                // transparent.
                dmsEogoView.streakTrophyRays.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The prize fly-out begins only after the rays have shrunk away.
                startPrizeAnimation();
            }
        });

        fullSequence.start();
    }

    private void startPrizeAnimation() {
        int[] currencyCoordinates = new int[2];
        int[] vanityCoordinates = new int[2];
        int[] trophyCoordinates = new int[2];

        dmsEogoView.trophy.getLocationOnScreen(trophyCoordinates);
        dmsEogoView.dmsFinalBossRewards.getLocationOnScreen(currencyCoordinates);
        dmsEogoView.dmsFinalBossVanityRewardsLayout.getLocationOnScreen(vanityCoordinates);

        // Gives the screen distance from the trophy to the currency rewards. For example, a trophy
        // at y 600 and rewards at 900 give a yOffset of 300, so the rewards start at -300 px, rise
        // a further 60 dp, then drop back to 0.
        int yOffset = currencyCoordinates[1] - trophyCoordinates[1];
        int upOffset = Utils.pixelsFromDp(60);

        Animator currencyPrizeUpTranslation = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossRewards, View.TRANSLATION_Y, -yOffset, - yOffset - upOffset);
        currencyPrizeUpTranslation.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dmsEogoView.dmsFinalBossRewards.setVisibility(View.VISIBLE);
            }
        });
        Animator currencyPrizeDownTranslation = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossRewards, View.TRANSLATION_Y, - yOffset -upOffset, 0);

        Animator currencyPrizeAlphaIn = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossRewards, View.ALPHA, 0f, .5f);
        Animator currencyPrizeAlphaOut = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossRewards, View.ALPHA, 0.5f, 1f);

        // The vanity rewards reuse the currency offset. They start 60 dp above that point and
        // climb to four times that height before falling back to 0.
        Animator vanityPrizeUpTranslation = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossVanityRewardsLayout, View.TRANSLATION_Y, - yOffset - upOffset, - yOffset - (upOffset * 4));
        vanityPrizeUpTranslation.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dmsEogoView.dmsFinalBossVanityRewardsLayout.setVisibility(View.VISIBLE);
            }
        });
        Animator vanityPrizeDownTranslation = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossVanityRewardsLayout,View.TRANSLATION_Y, - yOffset - (upOffset * 4), 0);

        Animator vanityPrizeAlphaIn = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossVanityRewardsLayout, View.ALPHA, 0f, .5f);
        Animator vanityPrizeAlphaOut = ObjectAnimator.ofFloat(dmsEogoView.dmsFinalBossVanityRewardsLayout,View.ALPHA, 0.5f, 1f);


        // Each currency translation runs alongside its vanity counterpart and both alpha steps.
        // The up phase fades to 0.5 and the down phase fades to 1.
        AnimatorSet upPrize = new AnimatorSet();
        upPrize.playTogether(currencyPrizeUpTranslation, currencyPrizeAlphaIn, vanityPrizeUpTranslation, vanityPrizeAlphaIn);
        upPrize.playTogether(currencyPrizeDownTranslation, currencyPrizeAlphaOut, vanityPrizeDownTranslation, vanityPrizeAlphaOut);


        List<Animator> outroAnimations = new ArrayList<>();
        outroAnimations.add(currencyPrizeUpTranslation);
        outroAnimations.add(currencyPrizeDownTranslation);
        if (dmsEogoView.hasCurrencyRewards  && dmsEogoView.hasVanityRewards) {
            AnimatorSet separatorPop = getPopInanimation(dmsEogoView.dmsTowerPrizeSeparator);
            outroAnimations.add(separatorPop);
        }
        AnimatorSet buttonPop = getPopInanimation(dmsEogoView.continueButton);
        outroAnimations.add(buttonPop);
        // Runs the up phase, then the down phase, then a separator pop when both reward kinds
        // exist, then the continue-button pop. setDuration(300) reaches every child, including the
        // nested pop sets, whose 100 ms it replaces.
        upPrize.playSequentially(outroAnimations);

        upPrize.setDuration(300);
        upPrize.start();
    }

}
