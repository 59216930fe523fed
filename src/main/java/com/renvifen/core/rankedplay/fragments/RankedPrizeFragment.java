/*
 * Shows a player's ranked-play standing: the current rank icon and rewards, the next rank with its
 * rewards and progress toward it, a countdown to when prizes are awarded, and a card for each
 * middle tier not yet reached, plus the master tier card and the number of masters. The season
 * comes from the target fragment, which must be a RankedPlayHubFragment. It is read once when the
 * root view is built and replaced later through onSeasonExpired. The countdown timer is the only
 * mutable state besides the views. setTimer starts it from onResume and setSeason, onPause cancels
 * it, and each new timer cancels the one before it.
 */
package com.renvifen.core.rankedplay.fragments;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.phrase.Phrase;
import com.renvifen.core.Res;
import com.renvifen.core.rankedplay.models.Level;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.rankedplay.models.Tier;
import com.renvifen.core.rankedplay.views.RankedTierCardView;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.util.Date;
import java.util.List;

public class RankedPrizeFragment extends BaseFragment implements SeasonExpirationListener {

    private TextView currentRankAndPrizesView;
    private TextView currentRankAndPrizesTitleView;
    private TextView nextRankAndPrizesView;
    private TextView winsToReachView;
    private TextView progressView;
    private ImageView nextRankView;
    private ProgressBar progressBar;
    private LinearLayout tierCardListView;
    private TextView noOfPlayersReachedMaster;
    private RankedTierCardView rankedMasterTierView;

    /**
     * Countdown writing into the title view; null when none is running, and replaced or cleared
     * only through setTimer and cancelTimer.
     */
    private CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With null as the root, the container's layout params are not applied to the inflated
        // view.
        return inflater.inflate(R.layout.fragment_ranked_prize, null);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // Must run before setSeason, which writes into these fields without null checks.
        setViewFields(root);
        // The target fragment must have been set through withTargetFragment and be a
        // RankedPlayHubFragment, or this cast fails. Its season is passed on without a null check,
        // so it must already be available here.
        RankedPlayHubFragment rankedPlayHubFragment = (RankedPlayHubFragment) getTargetFragment();
        SeasonWrapper season = rankedPlayHubFragment.getSeason();
        setSeason(season);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onRootCreated, this accepts a null season and then leaves the title unchanged.
        SeasonWrapper season = ((RankedPlayHubFragment) getTargetFragment()).getSeason();
        if (season != null) {
            setTimer(R.string.ranked_prizes_awarded_in, season.getSeason().getEndDate());
        }
    }

    @Override
    public void onPause() {
        // Stops the ticks while paused; onResume starts a new countdown measured from the current
        // time.
        cancelTimer();
        super.onPause();
    }

    /**
     * A future target gets a one-second countdown; a target at or before now shows the expired
     * text, and a null target clears the title. Each tick turns the remaining milliseconds into
     * whole seconds before formatting, e.g. 90500 ms shows as 90 seconds.
     */
    protected void setTimer(int textFormat, Date targetTime) {
        if (targetTime != null) {
            long timeRemaining = targetTime.getTime() - System.currentTimeMillis();
            if (timeRemaining > 0) {
                final Phrase phrase = Res.phrase(textFormat);
                // Cancelled before the new timer is assigned, so the earlier one stops writing to
                // the title.
                cancelTimer();
                timer = new CountDownTimer(timeRemaining, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The same Phrase is reused on every tick, and put replaces the "time"
                        // value each time.
                        currentRankAndPrizesTitleView.setText(phrase.put("time", Utils.formatElapsedTime(millisUntilFinished / 1000L)).format());
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            } else {
                currentRankAndPrizesTitleView.setText(R.string.fragment_dms_expiry_expired);
            }
        } else {
            currentRankAndPrizesTitleView.setText("");
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Reset even when it was already null, so calling this twice does nothing more.
        timer = null;
    }

    /**
     * Fills every view from this season. It runs on creation and again on expiry, and each call
     * replaces the tier cards in tierCardListView.
     */
    private void setSeason(SeasonWrapper season) {
        // Restarts the countdown for this season's end date, which matters when a new season
        // arrives through onSeasonExpired.
        setTimer(R.string.ranked_prizes_awarded_in, season.getSeason().getEndDate());

        // The current rank and rewards
        Rank rank = season.getPlayer().getRank();
        int wins = rank.getWins();
        // Both are {tier, level} pairs. next is null once every level is reached, and getLevel
        // then returns null, which picks the branch below.
        int[] currentTierAndLevel = season.getSeason().getTierAndLevel(rank);
        int[] nextTierAndLevel = season.getSeason().getNextTierAndLevel(rank);

        Level currentLevel = season.getSeason().getLevel(currentTierAndLevel);
        Level nextLevel = season.getSeason().getLevel(nextTierAndLevel);

        int currentStreak = currentLevel.getThresholdRewards().getThreshold().getWinStreak();
        // Wins earned past the current level's win threshold, e.g. 13 wins over a threshold of 10
        // gives 3.
        int offset = wins - currentLevel.getThresholdRewards().getThreshold().getWins();

        // One shared builder serves both reward lines; each use sets commodities, color and
        // separator before build.
        CommoditySequenceBuilder builder = CommoditySequenceBuilder.getSharedInstance();
        currentRankAndPrizesView.setText(
                builder
                        .withCommodities(currentLevel.getThresholdRewards().getRewards())
                        .withDefaultDrawableColor(currentRankAndPrizesView.getCurrentTextColor())
                        .withSeparator(" + ")
                        .build()
        );

        int iconResId = Season.getIconResId(currentTierAndLevel[0], currentTierAndLevel[1]);
        Drawable icon = currentRankAndPrizesView.getResources().getDrawable(iconResId).mutate();
        // setCompoundDrawables draws with the drawable's own bounds, so the size is set first:
        // 41.3 by 40 dp.
        icon.setBounds(0, 0, Utils.pixelsFromDp(41.3f), Utils.pixelsFromDp(40f));
        currentRankAndPrizesView.setCompoundDrawables(icon, null, null, null);

        if (nextLevel != null) {
            // Win gap between the two levels. With thresholds 10 and 15 this is 5, so an offset of
            // 3 shows 2 wins to go and progress 3/5.
            int levelTarget = nextLevel.getThresholdRewards().getThreshold().getWins() - currentLevel.getThresholdRewards().getThreshold().getWins();
            // Levels with equal win thresholds differ only by streak. Progress then counts the
            // master win streak above the current streak threshold against the streak gap, e.g. a
            // streak of 2 with streak thresholds 0 and 5 shows 2/5.
            if (levelTarget == 0) {
                offset = rank.getMasterWinStreak() - currentStreak;
                levelTarget = nextLevel.getThresholdRewards().getThreshold().getWinStreak() - currentStreak;
            }

            // Wins (or streak steps) still needed: levelTarget minus offset.
            winsToReachView.setText(Res.pluralPhrase(R.plurals.x_win_to_next_rank, levelTarget - offset).format());
            int resId = Season.getIconResId(nextTierAndLevel[0], nextTierAndLevel[1]);
            nextRankView.setImageResource(resId);
            nextRankAndPrizesView.setText(
                    CommoditySequenceBuilder.getSharedInstance()
                            .withDefaultDrawableColor(nextRankAndPrizesView.getCurrentTextColor())
                            .withCommodities(nextLevel.getThresholdRewards().getRewards())
                            .withDefaultDrawableColor(nextRankAndPrizesView.getCurrentTextColor())
                            .withSeparator(" + ")
                            .build()
            );

            Drawable nextIcon = nextRankAndPrizesView.getResources().getDrawable(resId).mutate();
            nextIcon.setBounds(0, 0, Utils.pixelsFromDp(41.3f), Utils.pixelsFromDp(40f));
            nextRankAndPrizesView.setCompoundDrawables(nextIcon, null, null, null);
            progressView.setText(offset + "/" + levelTarget);
            progressBar.setMax(levelTarget);
            progressBar.setProgress(offset);
        } else {
            // With no next level, the bar is full and the text shows the current streak threshold
            // on both sides, e.g. 5/5. The current rank's icon also stands in for the next rank.
            progressBar.setMax(1);
            progressBar.setProgress(1);
            progressView.setText(currentStreak + "/" + currentStreak);
            int resId = Season.getIconResId(currentTierAndLevel[0], currentTierAndLevel[1]);
            nextRankView.setImageResource(resId);
            nextRankAndPrizesView.setText(R.string.congratulations_you_are_amazing);

            Drawable empty = new ShapeDrawable() {
                @Override
                public void draw(Canvas canvas) {
                    // Empty on purpose to skip drawing it
                }
            };
            // Zero width with the same 40 dp height as the rank icons, so the text isn't indented
            // and keeps the icon's row height.
            empty.setBounds(0, 0, 0, Utils.pixelsFromDp(40f));
            nextRankAndPrizesView.setCompoundDrawables(empty, null, null, null);
        }

        List<Tier> tiers = season.getSeason().getTiers();
        // Walks backwards so each removal doesn't shift children not yet visited. Only tier cards
        // are removed, never the master card or other children.
        for (int c = tierCardListView.getChildCount() - 1; c >= 0; c--) {
            View child = tierCardListView.getChildAt(c);
            if (child instanceof RankedTierCardView && child != rankedMasterTierView) {
                tierCardListView.removeViewAt(c);
            }
        }
        // Skips the first and the last tier; rankedMasterTierView shows the last. Only tiers the
        // player hasn't reached get a card, and i is passed as the tier index.
        for (int i = 1; i < tiers.size() - 1; i++) {
            Tier leadTier = tiers.get(i);
            Rank playerRank = season.getPlayer().getRank();
            // A null rank shows a card for every middle tier.
            if (playerRank == null || !leadTier.hasReached(playerRank)) {
                // Inflated without a parent, so the layout params are set here: full width,
                // wrapped height, 5 dp top margin.
                RankedTierCardView rankedPlayTierView = (RankedTierCardView) getActivity().getLayoutInflater().inflate(R.layout.ranked_tier_card_view, null, false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, Utils.pixelsFromDp(5f), 0, 0);
                rankedPlayTierView.setLayoutParams(layoutParams);
                rankedPlayTierView.setupCard(leadTier, i);
                tierCardListView.addView(rankedPlayTierView);
            }
        }

        int numMaster = season.getCommunity().getNumMasters();
        CharSequence span = Res.boldString(numMaster + "");
        Phrase phrase = Res.phrase(R.string.x_players_reached_master);
        // The count is bolded and colored with the primary dark text color before it fills the
        // phrase's "players" key.
        CharSequence styledMasterString = Res.spanString(span, new CharacterStyle[]{new ForegroundColorSpan(Res.getColor(R.color.theme_text_primary_dark))});
        phrase.put("players", styledMasterString);
        noOfPlayersReachedMaster.setText(phrase.format());

        // The master card gets the last tier, the tier before it and the last tier's index.
        Tier tierPlayer = tiers.get(tiers.size() - 1);
        Tier tierInferior = season.getSeason().getLastNonMasterTier();
        rankedMasterTierView.setupCard(tierPlayer, tierInferior, tiers.size() - 1);
    }

    private void setViewFields(View root) {
        currentRankAndPrizesView = (TextView) root.findViewById(R.id.current_rank_and_prizes);
        currentRankAndPrizesTitleView = (TextView) root.findViewById(R.id.current_rank_and_prizes_title);
        nextRankAndPrizesView = (TextView) root.findViewById(R.id.next_rank_and_prizes);
        winsToReachView = (TextView) root.findViewById(R.id.wins_to_reach);
        nextRankView = (ImageView) root.findViewById(R.id.tier_badge);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        progressView = (TextView) root.findViewById(R.id.progress_text);
        tierCardListView = (LinearLayout) root.findViewById(R.id.ranked_tier_card_list);
        noOfPlayersReachedMaster = (TextView) root.findViewById(R.id.no_of_players_reached_master);
        rankedMasterTierView = (RankedTierCardView) root.findViewById(R.id.ranked_master_tier_card);
    }

    public RankedPrizeFragment withTargetFragment(Fragment targetFragment) {
        // Sets the fragment whose getSeason supplies the data; returning this allows chaining at
        // creation.
        setTargetFragment(targetFragment, 0);
        return this;
    }

    @Override
    public void onSeasonExpired(SeasonWrapper oldSeason, SeasonWrapper newSeason) {
        // Rebuilds every view from newSeason alone; oldSeason is not used.
        setSeason(newSeason);
    }
}
