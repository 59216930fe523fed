/*
 * Shows a game's effect on the player's season at game end: a start tier icon, a progress bar, an
 * end tier icon and one line of text. set decides whether the panel is visible and then takes
 * either the win path, which animates the bar from the previous win count to the current one, or
 * the loss path, which draws the current state without animation. When a win crosses into a new
 * tier, the bar fills to the end, both icons shrink away, they are swapped to the new and next
 * tiers with the bar reset to zero, and then they grow back. The views are looked up in
 * onFinishInflate, so set must only be called after inflation.
 */
package com.renvifen.core.biggestwinner.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.Season;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.HashMapBuilder;
import com.renvifen.dice.free.R;

import java.util.Map;

public class BiggestWinnerEOGOView extends LinearLayout {
    private static Map<CommodityKey, Integer> inlineTextColors = new HashMapBuilder<CommodityKey, Integer>().with(CommodityKey.BonusRolls, Color.WHITE)
                                                                                                            .with(CommodityKey.Stars, Color.WHITE);
    /**
     * Built during class initialization, so Res must be able to resolve colors before this class
     * is first used. It tints the bonus roll and star drawables inside the unlock text.
     */
    private static Map<CommodityKey, Integer> inlineDrawableColors = new HashMapBuilder<CommodityKey, Integer>().with(CommodityKey.BonusRolls, Res.getColor(R.color.theme_white))
                                                                                                                 .with(CommodityKey.Stars, Res.getColor(R.color.theme_white));

    private ImageView lastTierView;
    private ImageView nextTierView;
    private ProgressBar levelProgress;
    private TextView biggestWinnerText;
    /**
     * Set from the start of a win animation until its end listener runs. setForWin returns early
     * while it is set, so calling set again mid-animation does not start a second animation on the
     * same views.
     */
    private boolean animating;

    public BiggestWinnerEOGOView(Context context) {
        super(context);
    }

    public BiggestWinnerEOGOView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiggestWinnerEOGOView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        lastTierView = (ImageView) findViewById(R.id.lastTier);
        nextTierView = (ImageView) findViewById(R.id.nextTier);
        levelProgress = (ProgressBar) findViewById(R.id.progressBar);
        biggestWinnerText = (TextView) findViewById(R.id.biggestWinnerText);
    }

    /**
     * Does nothing in the layout editor preview. The panel is shown only for games that are
     * neither DMS nor local, with a non-null progress model, whose game-over date and start date
     * both fall inside the season. The start date is the accepted date, or the created date when
     * there is no accepted date. In every other case the panel is GONE.
     */
    public void set(SeasonAndProgress seasonAndProgress, DiceGame game) {
        if (!isInEditMode()) {
            // The null check on seasonAndProgress comes before getSeason, so short-circuit
            // evaluation keeps a null model from being dereferenced.
            if (!game.isDms() && !game.isLocal()
                && seasonAndProgress != null && seasonAndProgress.getSeason().occurredDuringSeason(game.getGameOverDate())
                && seasonAndProgress.getSeason().occurredDuringSeason(game.getAcceptedDate() != null ? game.getAcceptedDate() : game.getCreatedDate())) {
                setVisibility(VISIBLE);
                // A positive season progress from this game counts as a win. Zero or a negative
                // value takes the loss path.
                if (game.getSeasonProgress() > 0) {
                    setForWin(seasonAndProgress, game);
                } else {
                    setForLoss(seasonAndProgress, game);
                }
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Draws the current state without animation: the last passed tier on the left, the next tier
     * on the right, and the bar at the normalized progress. For example, 0.4 with a max of 100
     * gives 40. When there is no next tier, the text is left unchanged, and setEndTier hides both
     * the bar and the right icon.
     */
    private void setForLoss(SeasonAndProgress seasonAndProgress, DiceGame game) {
        Tier nextTier = seasonAndProgress.getNextTier();
        setStartTier(seasonAndProgress.getLastPassedTier());
        setEndTier(nextTier);
        levelProgress.setProgress((int) (seasonAndProgress.getTierProgressNormalized() * levelProgress.getMax()));

        int winsToNextTier = seasonAndProgress.getWinsToNextTier();
        CharSequence wins = Res.pluralPhrase(R.plurals.x_win, winsToNextTier).format();
        if (nextTier != null) {
            biggestWinnerText.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_to_reach_next_level).put("wins", wins)
                                         .put("tier", nextTier.getTierName())
                                         .format());
        }
    }

    /**
     * Treats this game as adding exactly one win. It works out the tier before and after that win
     * and compares their levels, then either animates within one tier or runs the three-phase tier
     * change.
     */
    private void setForWin(SeasonAndProgress seasonAndProgress, DiceGame game) {
        if (animating) {
            return;
        }
        animating = true;

        int progress = seasonAndProgress.getSeasonProgress();
        // For example, a season progress of 5 gives 4 as the state before this game.
        int oldProgress = progress - 1;
        Season season = seasonAndProgress.getSeason();
        Tier oldTier = season.getLastPassedTier(oldProgress);
        final Tier newTier = season.getLastPassedTier(progress);
        final Tier nextTier = seasonAndProgress.getNextTier();
        int oldLevel = Tier.getLevel(oldTier);
        int newLevel = Tier.getLevel(newTier);
        // The level is unchanged, so the bar only moves forward inside the current tier, from the
        // old normalized position to the new one.
        if (oldLevel == newLevel) {
            setStartTier(newTier);
            setEndTier(nextTier);

            float start = season.getTierProgressNormalized(oldProgress);
            float finish = season.getTierProgressNormalized(progress);
            Animator animator = getProgressAnimator(start, finish);
            // The bar moves over one second, starting after a 0.6 second delay.
            animator.setDuration(1000);
            animator.setStartDelay(600);
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
            animator.start();

            int winsToNextTier = seasonAndProgress.getWinsToNextTier();
            String wins = Res.pluralPhrase(R.plurals.x_win, winsToNextTier).format().toString();
            if (nextTier != null) {
                biggestWinnerText.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_to_reach_next_level).put("wins", wins)
                                             .put("tier", nextTier.getTierName())
                                             .format());
            }
        } else {
            // On a level-up, the icons first show the old tier and the tier just reached, so the
            // bar fills toward the newly unlocked tier.
            setStartTier(oldTier);
            setEndTier(newTier);

            float start = season.getTierProgressNormalized(oldProgress);
            // The first phase runs from the old position to a full bar.
            Animator progressAnimator = getProgressAnimator(start, 1.0f);
            Animator tiersOutAnimator = getTiersOutAnimator();
            Animator tiersInAnimator = getTiersInAnimator();
            // The icons and the bar are swapped when the grow-in phase starts. At that point both
            // icons are scaled to zero, so the change is not visible. Afterwards the icons show
            // the new tier and the one after it, with the bar at zero.
            tiersInAnimator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    levelProgress.setProgress(0);
                    setStartTier(newTier);
                    setEndTier(nextTier);
                }
            });

            AnimatorSet set = new AnimatorSet();
            // The phases run in order: fill the bar, shrink the icons, then grow them back.
            set.playSequentially(progressAnimator, tiersOutAnimator, tiersInAnimator);
            set.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
            // AnimatorSet.setDuration applies to each child. Each of the three phases therefore
            // lasts one second, about three seconds in total after the 0.6 second delay.
            set.setDuration(1000);
            set.setStartDelay(600);
            set.start();

            // The unlock text names the new tier and lists its prizes joined with " & ", with the
            // drawables tinted through inlineDrawableColors.
            if (newTier != null) {
                biggestWinnerText.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_you_have_unlocked).put("tier", newTier.getTierName())
                                             .put("prize", BiggestWinner.getPrizeSequence(newTier.getPrizes(), " & ", null, inlineDrawableColors))
                                             .format());
            }
        }
    }

    /**
     * Shrinks both tier icons from full size to zero on both axes at once. AnticipateInterpolator
     * makes them pull back slightly before they shrink.
     */
    private Animator getTiersOutAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(lastTierView, View.SCALE_X, 1, 0),
                                 ObjectAnimator.ofFloat(lastTierView, View.SCALE_Y, 1, 0),
                                 ObjectAnimator.ofFloat(nextTierView, View.SCALE_X, 1, 0),
                                 ObjectAnimator.ofFloat(nextTierView, View.SCALE_Y, 1, 0));
        animatorSet.setInterpolator(new AnticipateInterpolator());

        return animatorSet;
    }

    /**
     * The reverse of getTiersOutAnimator. OvershootInterpolator grows the icons slightly past full
     * size before they settle.
     */
    private Animator getTiersInAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(lastTierView, View.SCALE_X, 0, 1),
                                 ObjectAnimator.ofFloat(lastTierView, View.SCALE_Y, 0, 1),
                                 ObjectAnimator.ofFloat(nextTierView, View.SCALE_X, 0, 1),
                                 ObjectAnimator.ofFloat(nextTierView, View.SCALE_Y, 0, 1));
        animatorSet.setInterpolator(new OvershootInterpolator());

        return animatorSet;
    }

    /**
     * The image is set even when nextTier is null. A null tier also hides the bar and the right
     * icon, because there is no further tier to progress toward.
     */
    private void setEndTier(Tier nextTier) {
        nextTierView.setImageDrawable(Tier.getSmallImgResId(nextTierView.getContext(), nextTier));
        if (nextTier != null) {
            levelProgress.setVisibility(VISIBLE);
            nextTierView.setVisibility(VISIBLE);
        } else {
            levelProgress.setVisibility(GONE);
            nextTierView.setVisibility(GONE);
        }
    }

    private void setStartTier(Tier oldTier) {
        lastTierView.setImageDrawable(Tier.getSmallImgResId(lastTierView.getContext(), oldTier));
    }

    /**
     * Converts the fractions into integer bar units, truncating them. For example, a start of 0.25
     * and a finish of 0.5 with a max of 100 animate from 25 to 50. Each animated value is written
     * straight to the bar.
     */
    private Animator getProgressAnimator(float start, float finish) {
        int max = levelProgress.getMax();
        ValueAnimator animator = ValueAnimator.ofInt((int) (max * start), (int) (max * finish));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                levelProgress.setProgress((Integer) animation.getAnimatedValue());
            }
        });

        return animator;
    }
}
