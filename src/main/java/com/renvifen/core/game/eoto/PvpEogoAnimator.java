/*
 * Drives the animations of a two-player end-of-game screen over the children of one PvpEogoView
 * held by the instance. animateIn parks every panel off-screen or transparent, then plays one set
 * whose members are staggered by their own start delays. When the user's score slide ends, a timer
 * counts both scores up and awards threshold diamonds along the way. At its finish it may play a
 * bonus banner, a diamond pop and a bonus diamond count-up, in that order.
 * waitForUiAndAnimateTrophy separately waits for a measured width, then plays a trophy cup fade, a
 * badge slide and an optional resize or sideways flight chosen from the streak sign and the
 * winner. Timers and the trophy animator are stored on the view, and its snapToScore flag is read
 * on every tick, so setting it stops the counted text from changing.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.ALPHA;
import static android.view.View.INVISIBLE;
import static android.view.View.SCALE_X;
import static android.view.View.SCALE_Y;
import static android.view.View.TRANSLATION_X;
import static android.view.View.TRANSLATION_Y;
import static android.view.View.VISIBLE;

public class PvpEogoAnimator {

    /**
     * The view that supplies every animated child and the flags and timers the methods read and
     * write: animating, snapToScore, scoreTimer, bonusDiamondTimer, halfWidth and
     * trophyViewAnimator.
     */
    PvpEogoView pvpEogoView;

    public PvpEogoAnimator(PvpEogoView pvpEogoView) {
        this.pvpEogoView = pvpEogoView;
    }

    /**
     * The delay argument postpones the whole set, and each group's own start delay gives a 100 ms
     * stagger: avatars at 100, names at 200, scores at 300, result at 400, buttons and reward
     * panels at 500. Every child lasts 500 ms, so the set ends delay + 1000 ms after start, which
     * is when animating is cleared.
     */
    public void animateIn(int delay) {
        int offset = 100;
        int delayAvatar = offset;
        int delayUsername = delayAvatar + offset;
        int delayScore = delayUsername + offset;
        int delayResult = delayScore + offset;
        int delayButtons = delayResult + offset;

        // A 200 dp start offset in pixels; user views wait this far right and opponent views this
        // far left until their slides bring them to 0.
        int offscreenValue = Utils.pixelsFromDp(200);

        pvpEogoView.divider.setScaleY(0);

        pvpEogoView.avatarView.setTranslationX(offscreenValue);
        pvpEogoView.usernameView.setTranslationX(offscreenValue);
        pvpEogoView.scoreView.setTranslationX(offscreenValue);

        pvpEogoView.opponentAvatarView.setTranslationX(-offscreenValue);
        pvpEogoView.opponentUsernameView.setTranslationX(-offscreenValue);
        pvpEogoView.usernameView.setAlpha(0);
        pvpEogoView.opponentUsernameView.setAlpha(0);
        pvpEogoView.opponentScoreView.setTranslationX(-offscreenValue);

        // Buttons and result text are parked 200 dp away vertically, but their slide animators
        // begin from ±50 px rather than from this parked offset.
        pvpEogoView.rematchButton.setTranslationY(offscreenValue);
        pvpEogoView.continueButton.setTranslationY(offscreenValue);
        pvpEogoView.statsButton.setTranslationY(offscreenValue);

        pvpEogoView.resultText.setTranslationY(-offscreenValue);
        pvpEogoView.resultText.setAlpha(0);
        pvpEogoView.diamondContainer.setAlpha(0);
        pvpEogoView.rankedProgressContainer.setAlpha(0);

        Animator animateDivider = ObjectAnimator.ofFloat(pvpEogoView.divider, SCALE_Y, 0, 1);

        Animator animateAvatar = ObjectAnimator.ofFloat(pvpEogoView.avatarView, TRANSLATION_X, offscreenValue, 0);
        Animator animateOpponentAvatar = ObjectAnimator.ofFloat(pvpEogoView.opponentAvatarView, TRANSLATION_X, -offscreenValue, 0);
        Animator animateUsername = ObjectAnimator.ofFloat(pvpEogoView.usernameView, TRANSLATION_X, offscreenValue, 0);
        Animator animateUsernameAlpha = ObjectAnimator.ofFloat(pvpEogoView.usernameView, ALPHA, 0, 1);
        Animator animateOpponentUsername = ObjectAnimator.ofFloat(pvpEogoView.opponentUsernameView, TRANSLATION_X, -offscreenValue, 0);
        Animator animateOpponentUsernameAlpha = ObjectAnimator.ofFloat(pvpEogoView.opponentUsernameView, ALPHA, 0, 1);
        Animator animateScore = ObjectAnimator.ofFloat(pvpEogoView.scoreView, TRANSLATION_X, offscreenValue, 0);
        Animator animateOpponentScore = ObjectAnimator.ofFloat(pvpEogoView.opponentScoreView, TRANSLATION_X, -offscreenValue, 0);

        Animator animateRankedReward = ObjectAnimator.ofFloat(pvpEogoView.diamondContainer, ALPHA, 0, 1);
        Animator animateRankedProgress = ObjectAnimator.ofFloat(pvpEogoView.rankedProgressContainer, ALPHA, 0, 1);

        // Each button and the result text get a slide and fade joined into one set, so one
        // setDuration and one setStartDelay below drive both halves; the bounce applies only to
        // the slide.
        Animator animateRematchSlide = ObjectAnimator.ofFloat(pvpEogoView.rematchButton, TRANSLATION_Y, 50, 0);
        Animator animateRematchFade = ObjectAnimator.ofFloat(pvpEogoView.rematchButton, ALPHA, 0, 1);
        animateRematchSlide.setInterpolator(new BounceInterpolator());
        AnimatorSet animateRematch = new AnimatorSet();
        animateRematch.playTogether(animateRematchSlide, animateRematchFade);

        Animator animateStatsSlide = ObjectAnimator.ofFloat(pvpEogoView.statsButton, TRANSLATION_Y, 50, 0);
        Animator animateStatsFade = ObjectAnimator.ofFloat(pvpEogoView.statsButton, ALPHA, 0, 1);
        animateStatsSlide.setInterpolator(new BounceInterpolator());
        AnimatorSet animateStats = new AnimatorSet();
        animateStats.playTogether(animateStatsSlide, animateStatsFade);

        Animator animateContinueSlide = ObjectAnimator.ofFloat(pvpEogoView.continueButton, TRANSLATION_Y, 50, 0);
        Animator animateContinueFade = ObjectAnimator.ofFloat(pvpEogoView.continueButton, ALPHA, 0, 1);
        animateContinueSlide.setInterpolator(new BounceInterpolator());
        AnimatorSet animateContinue = new AnimatorSet();
        animateContinue.playTogether(animateContinueSlide, animateContinueFade);

        Animator animateResultSlide = ObjectAnimator.ofFloat(pvpEogoView.resultText, TRANSLATION_Y, -50, 0);
        Animator animateResultFade = ObjectAnimator.ofFloat(pvpEogoView.resultText, ALPHA, 0, 1);
        animateResultSlide.setInterpolator(new BounceInterpolator());
        AnimatorSet animateResult = new AnimatorSet();
        animateResult.playTogether(animateResultSlide, animateResultFade);

        animateAvatar.setInterpolator(new DecelerateInterpolator());
        animateOpponentAvatar.setInterpolator(new DecelerateInterpolator());
        animateUsername.setInterpolator(new DecelerateInterpolator());
        animateUsernameAlpha.setInterpolator(new DecelerateInterpolator());
        animateOpponentUsername.setInterpolator(new DecelerateInterpolator());
        animateOpponentUsernameAlpha.setInterpolator(new DecelerateInterpolator());
        animateScore.setInterpolator(new DecelerateInterpolator());
        animateOpponentScore.setInterpolator(new DecelerateInterpolator());
        animateRankedReward.setInterpolator(new DecelerateInterpolator());
        animateRankedProgress.setInterpolator(new DecelerateInterpolator());

        int assetDuration = 500;
        animateDivider.setDuration(assetDuration);
        animateAvatar.setDuration(assetDuration);
        animateOpponentAvatar.setDuration(assetDuration);
        animateUsername.setDuration(assetDuration);
        animateUsernameAlpha.setDuration(assetDuration);
        animateOpponentUsername.setDuration(assetDuration);
        animateOpponentUsernameAlpha.setDuration(assetDuration);
        animateScore.setDuration(assetDuration);
        animateOpponentScore.setDuration(assetDuration);
        // On an AnimatorSet, setDuration is applied to each child, so the slide and the fade each
        // run 500 ms.
        animateRematch.setDuration(assetDuration);
        animateStats.setDuration(assetDuration);
        animateContinue.setDuration(assetDuration);
        animateResult.setDuration(assetDuration);
        animateRankedReward.setDuration(assetDuration);
        animateRankedProgress.setDuration(assetDuration);

        animateAvatar.setStartDelay(delayAvatar);
        animateOpponentAvatar.setStartDelay(delayAvatar);
        animateUsername.setStartDelay(delayUsername);
        animateUsernameAlpha.setStartDelay(delayUsername);
        animateOpponentUsername.setStartDelay(delayUsername);
        animateOpponentUsernameAlpha.setStartDelay(delayUsername);
        animateScore.setStartDelay(delayScore);
        animateOpponentScore.setStartDelay(delayScore);
        animateResult.setStartDelay(delayResult);
        animateRematch.setStartDelay(delayButtons);
        animateStats.setStartDelay(delayButtons);
        animateContinue.setStartDelay(delayButtons);
        animateRankedReward.setStartDelay(delayButtons);
        animateRankedProgress.setStartDelay(delayButtons);

        // Only the end of this slide starts the count-up, so the score text changes only after the
        // score views arrive, at delay + 800 ms.
        animateScore.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

                DicePlayer user;
                // The device user is player 1 only when its id equals the stored preference id;
                // otherwise player 2 is taken without a further check, and the opponent is
                // whichever player object was not chosen.
                if (pvpEogoView.game.getPlayer1().getUserId() == Preferences.getInstance().getUserId()) {
                    user = pvpEogoView.game.getPlayer1();
                } else {
                    user = pvpEogoView.game.getPlayer2();
                }
                DicePlayer opponent = (pvpEogoView.game.getPlayer1() == user) ? pvpEogoView.game.getPlayer2() : pvpEogoView.game.getPlayer1();

                startScoreAnimation(user, opponent);

            }
        });

        // All children start together, and the stagger comes only from their individual start
        // delays, so removing those would make every panel move at once.
        AnimatorSet animateInOTTO = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        animators.add(animateDivider);
        animators.add(animateAvatar);
        animators.add(animateOpponentAvatar);
        animators.add(animateUsername);
        animators.add(animateUsernameAlpha);
        animators.add(animateOpponentUsername);
        animators.add(animateOpponentUsernameAlpha);
        animators.add(animateScore);
        animators.add(animateOpponentScore);
        animators.add(animateResult);
        animators.add(animateRematch);
        animators.add(animateContinue);
        animators.add(animateStats);
        animators.add(animateRankedReward);
        animators.add(animateRankedProgress);

        animateInOTTO.playTogether(animators);
        // The screen is shown when the set actually starts, after delay, by which point every
        // child has already been put in its parked state.
        animateInOTTO.addListener(new EmptyAnimatorListener() {
            public void onAnimationStart(Animator animation) {
                pvpEogoView.setVisibility(VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
                pvpEogoView.animating = false;
            }
        });

        animateInOTTO.setStartDelay(delay);
        animateInOTTO.start();


    }

    /**
     * In snap mode the final scores are written at once, and no diamonds, banner or bonuses are
     * animated. Otherwise a CountDownTimer, kept on the view as scoreTimer, counts both scores up
     * one point per 9 ms, and its length comes from the larger score.
     */
    private void startScoreAnimation(final DicePlayer user, final DicePlayer opponent) {
        if (pvpEogoView.snapToScore) {
            pvpEogoView.scoreView.setText(String.valueOf(user.getScore()));
            pvpEogoView.opponentScoreView.setText(String.valueOf(opponent.getScore()));
        } else {
            // Example: user 120 and opponent 80 give 1080 ms; at 450 ms elapsed both show 50, and
            // at 810 ms the user shows 90 while the opponent stays capped at 80.
            final long duration = 9 * Math.max(user.getScore(), opponent.getScore());
            pvpEogoView.scoreTimer = new CountDownTimer(duration, 9) {
                int score = 0;
                int diamondCount = 0;
                // These counters live inside the timer so onTick and onFinish share them;
                // scratcherCount and the first threshold are fixed when the timer is built, and
                // threshold is 0 when there is no reward context.
                int scratcherCount = Scratchers.getTotalAdjustments(pvpEogoView.rewardContext);
                int threshold = pvpEogoView.rewardContext != null ? pvpEogoView.rewardContext.getThreshold() : 0;

                public void onTick(long millisUntilFinished) {
                    // Checked again on each tick, so switching to snap mode during the count stops
                    // these writes.
                    if (!pvpEogoView.snapToScore) {
                        // Elapsed time divided by the 9 ms step gives the current count, and each
                        // side is then capped at its own final score.
                        score = (int) (duration - millisUntilFinished) / 9;
                        pvpEogoView.scoreView.setText(String.valueOf(Math.min(user.getScore(), score)));
                        pvpEogoView.opponentScoreView.setText(String.valueOf(Math.min(opponent.getScore(), score)));

                        // diamond pvp check
                        if (pvpEogoView.rewardContext != null && score >= threshold && user.getScore() >= score) {
                            // Spin up diamond PVP animation if it hasn't started yet
                            if (pvpEogoView.diamondsPvp.getVisibility() != View.VISIBLE) {
                                // Only the first award shows the diamond view; animateDiamondsPvp
                                // makes it visible at once, so later ticks skip this call.
                                animateDiamondsPvp(null);
                            }

                            // Example with threshold 25, reward 2 and user score 60: awards at
                            // counts 25 and 50 give 2 and then 4 diamonds, and the next threshold
                            // of 75 is never reached. At most one award is added per tick, so if a
                            // tick jumps past two thresholds, the next tick adds the other while
                            // its conditions still hold.
                            diamondCount = diamondCount + pvpEogoView.rewardContext.getRewardAmount();
                            pvpEogoView.setDiamondPvpValue(diamondCount);

                            // Adding the base threshold moves the target to the next multiple of
                            // the base, since it started at the base.
                            threshold = threshold + pvpEogoView.rewardContext.getThreshold();
                        }
                    }
                }

                // Outside snap mode, the final values overwrite whatever the last tick left.
                public void onFinish() {
                    if (!pvpEogoView.snapToScore) {
                        pvpEogoView.scoreView.setText(String.valueOf(user.getScore()));
                        pvpEogoView.opponentScoreView.setText(String.valueOf(opponent.getScore()));

                        if (pvpEogoView.rewardContext != null){
                            // The win bonus needs a positive bonus and this user as the game's
                            // winner; the multiplier bonus needs a multiplier above 1 and a final
                            // score of at least the base threshold. Without either, the timer ends
                            // after the score text, and no bonus or scratcher value is set here.
                            boolean winBonus = pvpEogoView.rewardContext.getWinningBonus() > 0 && pvpEogoView.game.getWinningPlayerId() == user.getUserId();
                            boolean multBonus = pvpEogoView.rewardContext.getMultiplier() > 1 && user.getScore() >= pvpEogoView.rewardContext.getThreshold();
                            if (winBonus || multBonus){
                                // The chain runs in order: the banner finishes, then the diamond
                                // view pops, then the bonus count-up and the scratcher value are
                                // applied. diamondCount is the total gathered during the ticks.
                                animateBonusBanner(new EmptyAnimatorListener(){
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        animateDiamondsPvp(new EmptyAnimatorListener(){
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                addBonusDiamonds(diamondCount);
                                                addBonusScratchers(scratcherCount);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                    }
                }
            }.start();
        }
    }

    /**
     * Shows the bonus banner and slides it up from 50 px with a bounce while fading it in over 500
     * ms. The given listener, when non-null, is called once the set ends.
     */
    private void animateBonusBanner(EmptyAnimatorListener onAnimateDoneListener) {
        pvpEogoView.diamondBonusBanner.setVisibility(View.VISIBLE);
        // The banner is parked 200 dp down and transparent as it becomes visible; the animators
        // then take over from 50 px and alpha 0.
        pvpEogoView.diamondBonusBanner.setTranslationY(Utils.pixelsFromDp(200));
        pvpEogoView.diamondBonusBanner.setAlpha(0f);

        Animator animateDiamondBonusSlide = ObjectAnimator.ofFloat(pvpEogoView.diamondBonusBanner, TRANSLATION_Y, 50, 0);
        Animator animateDiamondBonusFade = ObjectAnimator.ofFloat(pvpEogoView.diamondBonusBanner, ALPHA, 0, 1);
        animateDiamondBonusSlide.setInterpolator(new BounceInterpolator());
        AnimatorSet animateDiamondBonus = new AnimatorSet();
        animateDiamondBonus.playTogether(animateDiamondBonusSlide, animateDiamondBonusFade);
        animateDiamondBonus.setDuration(500);

        if (onAnimateDoneListener != null) {
            animateDiamondBonus.addListener(onAnimateDoneListener);
        }
        animateDiamondBonus.start();
    }

    /**
     * The shape of the scale animation depends on whether the diamond view is already shown. On a
     * first show it grows from 0 to 1.25 and settles at 1. An already visible view shrinks from 1
     * to 0, grows again to 1.25 and settles at 1.
     */
    private void animateDiamondsPvp(EmptyAnimatorListener onAnimateDoneListener) {
        boolean isAlreadyScaledUp = pvpEogoView.diamondsPvp.getVisibility() == View.VISIBLE;

        // If not shown yet, make it visible and reset its scale before growing.
        // Otherwise it shrinks first and then grows again.
        if (!isAlreadyScaledUp) {
            pvpEogoView.diamondsPvp.setVisibility(View.VISIBLE);
            pvpEogoView.diamondsPvp.setScaleX(0f);
            pvpEogoView.diamondsPvp.setScaleY(0f);
        }

        Animator animateDiamonds1XShrink = ObjectAnimator.ofFloat(pvpEogoView.diamondsPvp, SCALE_X, 1f, 0.0f);
        Animator animateDiamonds1YShrink = ObjectAnimator.ofFloat(pvpEogoView.diamondsPvp, SCALE_Y, 1f, 0.0f);
        Animator animateDiamondsXGrow = ObjectAnimator.ofFloat(pvpEogoView.diamondsPvp, SCALE_X, 0f, 1.25f);
        Animator animateDiamondsYGrow = ObjectAnimator.ofFloat(pvpEogoView.diamondsPvp, SCALE_Y, 0f, 1.25f);
        Animator animateDiamonds2XShrink = ObjectAnimator.ofFloat(pvpEogoView.diamondsPvp, SCALE_X, 1.25f, 1f);
        Animator animateDiamonds2YShrink = ObjectAnimator.ofFloat(pvpEogoView.diamondsPvp, SCALE_Y, 1.25f, 1f);

        AnimatorSet animateDiamonds = new AnimatorSet();
        // Each playTogether ties a Y animator to its X counterpart, and playSequentially orders
        // only the X animators, so both axes follow the same sequence.
        animateDiamonds.playTogether(animateDiamondsXGrow, animateDiamondsYGrow);
        if (isAlreadyScaledUp) {
            animateDiamonds.playTogether(animateDiamonds1XShrink, animateDiamonds1YShrink);
            animateDiamonds.playSequentially(animateDiamonds1XShrink, animateDiamondsXGrow, animateDiamonds2XShrink);
        } else {
            animateDiamonds.playSequentially(animateDiamondsXGrow, animateDiamonds2XShrink);
        }
        animateDiamonds.playTogether(animateDiamonds2XShrink, animateDiamonds2YShrink);
        if (onAnimateDoneListener != null) {
            animateDiamonds.addListener(onAnimateDoneListener);
        }
        // setDuration on the set applies to each child, so each step lasts this long: three 100 ms
        // steps (300 ms) for a pop, or two 400 ms steps (800 ms) for a first show.
        animateDiamonds.setDuration(isAlreadyScaledUp ? 100 : 400);

        animateDiamonds.start();

    }

    /**
     * Cancels any earlier bonus count-up, then counts the diamond value from diamondCount up to
     * the bonus target, one diamond per 9 ms; without a reward context nothing is counted.
     */
    private void addBonusDiamonds(final int diamondCount) {
        if (pvpEogoView.bonusDiamondTimer != null) {
            pvpEogoView.bonusDiamondTimer.cancel();
        }
        if (pvpEogoView.rewardContext != null) {

            // The target is the collected diamonds times the multiplier, plus the winning bonus
            // when the stored user id won. Example: 4 collected, multiplier 2, bonus 5 and a win
            // give a target of 13 and a duration of (13 - 4) * 9 = 81 ms, showing 4 up to 13.
            final int targetDiamond = (diamondCount * pvpEogoView.rewardContext.getMultiplier()) + (pvpEogoView.game.getWinningPlayerId() == Preferences.getInstance().getUserId() ? pvpEogoView.rewardContext.getWinningBonus() : 0);
            final long duration = (targetDiamond - diamondCount) * 9;

            pvpEogoView.bonusDiamondTimer = new CountDownTimer(duration, 9) {

                public void onTick(long millisUntilFinished) {
                    if (!pvpEogoView.snapToScore) {
                        // Elapsed time divided by 9 ms is the number of bonus diamonds added so
                        // far.
                        int currentCount = (int) ((duration - millisUntilFinished) / 9);
                        pvpEogoView.setDiamondPvpValue(diamondCount + currentCount);
                    }
                }

                public void onFinish() {
                    if (!pvpEogoView.snapToScore) {
                        // Writes the exact target, in case the last tick stopped short of it.
                        pvpEogoView.setDiamondPvpValue(targetDiamond);
                    }
                }
            };
            pvpEogoView.bonusDiamondTimer.start();
        }
    }

    /**
     * Writes the scratcher total captured when the score timer was built; this is reached only
     * through the bonus chain.
     */
    private void addBonusScratchers(int scratcherCount) {
        pvpEogoView.setScratcherPvpValue(scratcherCount);
    }

    /*****************************************************************************/
    // Trophy animation

    public void waitForUiAndAnimateTrophy(final PVPStatsGetResponse pvpStatistics, final int delay) {
        // A positive width means layout is done, so the trophy starts now. Otherwise it waits for
        // the first layout pass with a positive width, records half of that width as halfWidth for
        // the trophy's start position and flight, and then starts.
        if (pvpEogoView.getWidth() > 0) {
            animateTrophy(pvpStatistics, delay);

        } else {
            pvpEogoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (pvpEogoView.getWidth() > 0) {
                        pvpEogoView.halfWidth = pvpEogoView.getWidth() / 2;
                        // Removed before animating, so later layout passes do not start the trophy
                        // animation again.
                        Utils.removeOnGlobalLayoutListener(pvpEogoView.getViewTreeObserver(), this);
                        animateTrophy(pvpStatistics, delay);
                    }
                }
            });
        }
    }

    /**
     * Hides the cup and the badge so the sequence can reveal them, and stores the animator on the
     * view as trophyViewAnimator.
     */
    private void animateTrophy(PVPStatsGetResponse pvpStatistics, final int delay) {
        pvpEogoView.trophyCupView.setAlpha(0);
        pvpEogoView.trophyBadge.setVisibility(INVISIBLE);
        pvpEogoView.trophyViewAnimator = getTrophyAppearAnimator(pvpStatistics, 750);
        // This start delay replaces the 750 ms set inside getTrophyAppearAnimator, so only delay
        // takes effect.
        pvpEogoView.trophyViewAnimator.setStartDelay(delay);
        pvpEogoView.trophyViewAnimator.start();
    }

    /**
     * Returns an empty set, which plays nothing, when the stats are missing, the game was not
     * accepted or the streak is 0. Otherwise the steps run one after another: cup fade (500 ms),
     * badge hook, optional cup resize (500 ms) and optional sideways flight (1000 ms).
     */
    private AnimatorSet getTrophyAppearAnimator(final PVPStatsGetResponse pvpStatistics, final int baseDelay) {
        AnimatorSet trophyAnimation = new AnimatorSet();
        if (pvpStatistics == null || !pvpEogoView.game.isGameAccepted() || pvpStatistics.getWinLossStreak() == 0) {
            return trophyAnimation;
        }

        boolean moreThanZeroWinLossStreak = pvpStatistics.getWinLossStreak() > 0;
        // A positive streak starts the trophy at the left (translation 0) so it flies right; a
        // negative streak starts it half the width across so it flies back left.
        boolean goingWayRight = moreThanZeroWinLossStreak ? true : false;

        // Set starting location of the trophy.
        if (goingWayRight) {
            pvpEogoView.trophyViewLeft.setTranslationX(0);
        } else {
            pvpEogoView.trophyViewLeft.setTranslationX(pvpEogoView.halfWidth);
        }

        // trophy fade in
        Animator animateTrophyCupAlpha = ObjectAnimator.ofFloat(pvpEogoView.trophyCupView, ALPHA, 0, 1);
        int copperDuration = 500;
        animateTrophyCupAlpha.setDuration(copperDuration);
        animateTrophyCupAlpha.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The trophy level and visibility are set when the fade begins, not when the set
                // is built, so they appear only after the start delay.
                pvpEogoView.trophyCupView.setTrophy(pvpStatistics.getWinLossStreak());
                pvpEogoView.trophyViewLeft.setVisibility(VISIBLE);
            }
        });

        // Trophy badge slide in
        Animator animateTrophyBadgeTranslator = ObjectAnimator.ofFloat(pvpEogoView.trophyBadge, ALPHA, 1, 1);
        // The alpha 1 to 1 animator changes nothing. Its start launches the badge's own 500 ms
        // slide-in, and its default duration of 300 ms spaces the next step.
        animateTrophyBadgeTranslator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                pvpEogoView.trophyBadge.animateSlideIn(500);
            }
        });

        List<Animator> animators = new ArrayList<Animator>();
        animators.add(animateTrophyCupAlpha);
        animators.add(animateTrophyBadgeTranslator);

        // Upgrade and transfer are tested separately. With an accepted game and a nonzero streak,
        // upgrade covers a winner whose side matches the streak sign, and transfer covers the
        // opposite pairing.
        if (isTrophyUpgrade(pvpStatistics))
            animators.add(getTrophyUpgradeAnimators(pvpStatistics));

        if (isTrophyTransfer(pvpStatistics))
            animators.add(getTrophyTransferAnimators(goingWayRight));

        trophyAnimation.playSequentially(animators);

        trophyAnimation.setStartDelay(baseDelay);
        return trophyAnimation;
    }

    /**
     * Shrinks and grows the trophy cup, swapping the trophy in between.
     */
    private AnimatorSet getTrophyUpgradeAnimators(final PVPStatsGetResponse pvpStatistics) {
        AnimatorSet trophyUpgradeAnimator = new AnimatorSet();
        // Each half takes 250 ms with an overshoot tension of 3, so the cup dips below half size
        // on the way down and swells past full size on the way back, 500 ms in total.
        int scaleTime = 250;

        Animator trophyUpgradeAnimatorX1 = ObjectAnimator.ofFloat(pvpEogoView.trophyCupView, SCALE_X, 1, .5f);
        Animator trophyUpgradeAnimatorY1 = ObjectAnimator.ofFloat(pvpEogoView.trophyCupView, SCALE_Y, 1, .5f);
        trophyUpgradeAnimatorX1.setInterpolator(new OvershootInterpolator(3));
        trophyUpgradeAnimatorX1.setDuration(scaleTime);
        trophyUpgradeAnimatorY1.setInterpolator(new OvershootInterpolator(3));
        trophyUpgradeAnimatorY1.setDuration(scaleTime);

        AnimatorSet scaleDownAnimator = new AnimatorSet();
        scaleDownAnimator.playTogether(trophyUpgradeAnimatorX1, trophyUpgradeAnimatorY1);
        scaleDownAnimator.addListener(new EmptyAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                // The trophy is swapped while the cup is at its smallest scale. Example: a streak
                // of 3 gives level 4, and a streak of -3 also gives level 4 because of Math.abs.
                if (isTrophyTransfer(pvpStatistics)) {
                    // During trophy transfer, always start with 1st level trophy
                    pvpEogoView.trophyCupView.setTrophy(1);
                } else {
                    // Otherwise, set trophy view to the next level
                    pvpEogoView.trophyCupView.setTrophy(Math.abs(pvpStatistics.getWinLossStreak()) + 1);
                }
            }
        });

        Animator trophyUpgradeAnimatorX2 = ObjectAnimator.ofFloat(pvpEogoView.trophyCupView, SCALE_X, .5f, 1);
        Animator trophyUpgradeAnimatorY2 = ObjectAnimator.ofFloat(pvpEogoView.trophyCupView, SCALE_Y, .5f, 1);
        trophyUpgradeAnimatorX2.setInterpolator(new OvershootInterpolator(3));
        trophyUpgradeAnimatorX2.setDuration(scaleTime);
        trophyUpgradeAnimatorY2.setInterpolator(new OvershootInterpolator(3));
        trophyUpgradeAnimatorY2.setDuration(scaleTime);

        AnimatorSet scaleUpAnimator = new AnimatorSet();
        scaleUpAnimator.playTogether(trophyUpgradeAnimatorX2, trophyUpgradeAnimatorY2);

        trophyUpgradeAnimator.playSequentially(scaleDownAnimator, scaleUpAnimator);

        return trophyUpgradeAnimator;
    }

    private AnimatorSet getTrophyTransferAnimators(boolean goingWayRight) {
        // Example: with halfWidth 540, going right flies from 0 to 540 and going left from 540 to
        // 0. This works because the start value is read here, after getTrophyAppearAnimator has
        // set the starting translation.
        int animateFlyDistance = goingWayRight ? pvpEogoView.halfWidth : -pvpEogoView.halfWidth;

        // trophy scale down
        Animator animateTrophyScaleYDown = ObjectAnimator.ofFloat(pvpEogoView.trophyViewLeft, SCALE_Y, 1, .2f);
        animateTrophyScaleYDown.setDuration(250);

        // trophy shift
        Animator animateTrophyCupTranslatorX = ObjectAnimator.ofFloat(pvpEogoView.trophyViewLeft, TRANSLATION_X, pvpEogoView.trophyViewLeft.getTranslationX(), pvpEogoView.trophyViewLeft.getTranslationX() + animateFlyDistance);
        animateTrophyCupTranslatorX.setInterpolator(new OvershootInterpolator(1));
        animateTrophyCupTranslatorX.setDuration(500);

        // trophy scale up
        Animator animateTrophyScaleYUp = ObjectAnimator.ofFloat(pvpEogoView.trophyViewLeft, SCALE_Y, .2f, 1);
        animateTrophyScaleYUp.setDuration(250);

        AnimatorSet transferAnimations = new AnimatorSet();
        // Squashes the trophy vertically to 0.2 (250 ms), slides it with a mild overshoot (500
        // ms), then restores its height (250 ms), one step after another.
        transferAnimations.playSequentially(animateTrophyScaleYDown, animateTrophyCupTranslatorX, animateTrophyScaleYUp);

        return transferAnimations;
    }

    /**
     * Upgrade here is about growing/shrinking the trophy cup view, not the change in league.
     */
    private boolean isTrophyUpgrade(PVPStatsGetResponse pvpStatistics) {
        // Requires stats and an accepted game; without either the answer is false.
        if (pvpStatistics == null || !pvpEogoView.game.isGameAccepted())
            return false;

        // An upgrade happens when the winner's side matches the streak sign: the opponent won with
        // a negative streak, or the device player won with a positive one.
        boolean opponentUpgrade = pvpEogoView.game.getWinningPlayerId() == pvpEogoView.game.getOpponentUserId() && pvpStatistics.getWinLossStreak() < 0;
        boolean userUpgrade = pvpEogoView.game.getWinningPlayerId() == pvpEogoView.game.getDevicePlayer().getUserId() && pvpStatistics.getWinLossStreak() > 0;

        return opponentUpgrade || userUpgrade;
    }

    /**
     * Mirrors isTrophyUpgrade with the signs swapped and without the accepted-game check. A streak
     * of 0 gives false.
     */
    private boolean isTrophyTransfer(PVPStatsGetResponse pvpStatistics) {
        if (pvpStatistics == null)
            return false;

        boolean opponentTransfer = pvpEogoView.game.getWinningPlayerId() == pvpEogoView.game.getOpponentUserId() && pvpStatistics.getWinLossStreak() > 0;
        boolean userTransfer = pvpEogoView.game.getWinningPlayerId() == pvpEogoView.game.getDevicePlayer().getUserId() && pvpStatistics.getWinLossStreak() < 0;
        return opponentTransfer || userTransfer;
    }
}
