/*
 * Fills the season header with the player's name, avatar, largest tier image, win count, earned
 * and rank prizes, progress toward the next tier, and a countdown to the end of the season.
 * setSeason stores the model and redraws everything. onAttachedToWindow runs it again, which
 * restarts the countdown that onDetachedFromWindow cancels. The countdown updates each second and,
 * when it finishes, notifies the registered SeasonEndListener. setScroll shrinks the header
 * between two heights, and computeExpandedAndCollapsed must record those heights from the laid-out
 * view first.
 */
package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.RankMethod;
import com.renvifen.core.biggestwinner.models.RankPrize;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.mask.ViewPositionUtils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BiggestWinnerHeaderView extends ShadowedLinearLayout {
    private TextView name;
    private ProgressBar progress;
    private TextView levelUpReq;
    private ImageView avatar;
    private TextView winTotal;
    private TextView prizesEarned;
    private TextView rankPrizes;
    private TextView duration;
    private ImageView seasonLevelView;
    private ViewGroup fadeContainer;
    private int expandedHeight;
    private int collapsedHeight;
    /**
     * At most one timer is kept. It is cancelled before it is replaced and when the view detaches.
     */
    private CountDownTimer countDownTimer;
    private SeasonEndListener seasonEndListener;
    /**
     * The last model passed to setSeason, kept so the header can be rebuilt when the view is
     * attached again.
     */
    private SeasonAndProgress season;

    public interface SeasonEndListener {
        public void onSeasonEnded();
    }

    public BiggestWinnerHeaderView(Context context) {
        super(context);
    }

    public BiggestWinnerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiggestWinnerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        name = (TextView) findViewById(R.id.username);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        levelUpReq = (TextView) findViewById(R.id.levelUpReq);
        avatar = (ImageView) findViewById(R.id.avatar);
        winTotal = (TextView) findViewById(R.id.wins);
        prizesEarned = (TextView) findViewById(R.id.prizesEarned);
        rankPrizes = (TextView) findViewById(R.id.rankPrizes);
        duration = (TextView) findViewById(R.id.eventDuration);
        seasonLevelView = (ImageView) findViewById(R.id.seasonLevelView);
        fadeContainer = (ViewGroup) findViewById(R.id.fadeContainer);
    }

    public void setSeason(final SeasonAndProgress seasonAndProgress) {
        this.season = seasonAndProgress;
        name.setText(Preferences.getInstance().getName());
        seasonLevelView.setImageDrawable(Tier.getLargeImgResId(seasonLevelView.getContext(), seasonAndProgress.getLastPassedTier()));
        avatar.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).withAvatarImageUri(Preferences.getInstance().getMediumUrl())
                                                                              .withLevelBadge(AchievementManager.getInstance().getLevel())
                                                                              .withVanityItem(VanityItemManager.getInstance()
                                                                                                               .getEquippedVanityItemForCurrentPlayer(
                                                                                                                       VanityDomain.VanityFrames))
                                                                              .build());
        int winsToNextTier = seasonAndProgress.getWinsToNextTier();
        Tier nextTier = seasonAndProgress.getNextTier();
        // A null next tier means no tier remains above the current one, so the bar and the
        // requirement text are hidden.
        if (nextTier != null) {
            progress.setVisibility(VISIBLE);
            levelUpReq.setVisibility(VISIBLE);
            levelUpReq.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_to_reach_next_level).put("wins", Res.pluralPhrase(R.plurals.x_win, winsToNextTier).format())
                                  .put("tier", nextTier.getTierName())
                                  .format());
            // For example, a normalized progress of 0.75 with a max of 100 sets the bar to 75.
            progress.setProgress((int) (seasonAndProgress.getTierProgressNormalized() * progress.getMax()));
        } else {
            progress.setVisibility(GONE);
            levelUpReq.setVisibility(GONE);
        }
        // Concatenating with "" passes a String. setText(int) would treat the number as a resource
        // id.
        winTotal.setText("" + seasonAndProgress.getSeasonProgress());
        setRankPrizes(seasonAndProgress.getSeason().getRankPrizes());
        prizesEarned.setText(BiggestWinner.getPrizeSequence(seasonAndProgress.getPrizesEarned(), "\n", null, null));

        // Cancelling the old timer keeps two timers from writing to the duration text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Large tablets get no countdown, and the duration text is cleared.
        if (!Config.isLargeTablet()) {
            // The timer length is the season end minus now. If the end has already passed, the
            // length is zero or negative, and CountDownTimer calls onFinish at once.
            countDownTimer = new CountDownTimer(seasonAndProgress.getSeason().getEndDate()
                                                                 .getTime() - new Date().getTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Milliseconds are turned into whole seconds before formatting. For example,
                    // 3,725,400 ms becomes 3725 s.
                    duration.setText(Res.phrase(R.string.fragment_biggest_winner_event_ends_in_x).put("time", Utils.formatElapsedTime(millisUntilFinished / 1000))
                                        .format());
                }

                @Override
                public void onFinish() {
                    onSeasonEnded();
                }
            }.start();
        } else {
            duration.setText("");
        }
    }

    public void setSeasonEndListener(SeasonEndListener seasonEndListener) {
        this.seasonEndListener = seasonEndListener;
    }

    /**
     * Without a listener, the end of the season is ignored.
     */
    private void onSeasonEnded() {
        if (seasonEndListener != null) {
            seasonEndListener.onSeasonEnded();
        }
    }

    /**
     * Builds one line per rank prize as "threshold: prizes". The threshold uses the top-percent
     * plural when the rank method is PERCENTAGE, and the top-count plural otherwise. Prizes are
     * joined with " & ", and the lines are joined with newlines. An empty list produces empty
     * text.
     */
    private void setRankPrizes(List<RankPrize> rankPrizes) {
        List<CharSequence> rankPrizesStrings = new ArrayList<CharSequence>();
        for (RankPrize rankPrize : rankPrizes) {
            rankPrizesStrings.add(Res.phrase(R.string.x_colon_x)
                                     .put("first", Res.pluralPhrase(rankPrize.getRankMethod() == RankMethod.PERCENTAGE ? R.plurals.top_x_percent : R.plurals.top_x, rankPrize.getRankThreshold())
                                                       .format())
                                     .put("second", BiggestWinner.getPrizeSequence(rankPrize.getPrizes(), " & ", null, null))
                                     .format());
        }
        this.rankPrizes.setText(Utils.join("\n", rankPrizesStrings));
    }


    // Shrinks the header between its expanded and collapsed heights as the list scrolls, fading out the details
    public void setScroll(int scroll) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Each pixel of scroll removes half a pixel of height, and integer division is used. For
        // example, with an expanded height of 400 and a collapsed height of 120, a scroll of 0
        // gives 200, a scroll of 100 gives 150, and a scroll of 160 gives 120.
        int height = expandedHeight - (expandedHeight + scroll) / 2;
        // The height is clamped to the collapsed minimum first and then to the expanded maximum.
        height = Math.max(height, collapsedHeight);
        height = Math.min(height, expandedHeight);
        layoutParams.height = height;

        // The alpha is the fraction of the collapsible range still showing. With a height of 200
        // in a range from 120 to 400, it is 80/280, about 0.29.
        float alpha = Math.max(height - collapsedHeight, 0) / (float) (expandedHeight - collapsedHeight);
        fadeContainer.setAlpha(alpha);
        rankPrizes.setAlpha(alpha);

        // The layout params are changed in place rather than set again, so a layout request is
        // needed for the new height to take effect.
        requestLayout();
    }

    /**
     * Must run after layout, because getHeight is 0 before then. The collapsed height is the
     * bottom of the avatar within this view plus 5 dp, so the avatar stays visible when the header
     * is fully collapsed.
     */
    public void computeExpandedAndCollapsed() {
        expandedHeight = getHeight();
        collapsedHeight = ViewPositionUtils.getViewPositionInAncestor(avatar, this).bottom + Utils.pixelsFromDp(5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplying the stored model restarts the countdown that was cancelled on detach.
        if (season != null) setSeason(season);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so it does not keep updating, or report the end of the season, while the
        // view is off screen.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDetachedFromWindow();
    }
}
