/*
 * Shows the player's ranked standing for the active season: name, avatar with rank badge and
 * frame, win count, average score, progress toward the next level, a play button showing the ante,
 * and up to 20 recent ranked games. Season data and the play-button listener come from the hub
 * fragment it targets, so withTargetFragment must be called with a RankedPlayHubFragment before
 * the view is built. onRootCreated binds the views, then fills the season panel and the game list.
 * onSeasonExpired later refills only the season panel.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.functional.FP;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.rankedplay.models.Level;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.rankedplay.views.RankedRecentGameView;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements SeasonExpirationListener so the hub can push a new season into this tab.
 */
public class RankedMainFragment extends BaseFragment implements SeasonExpirationListener {
    private ImageView avatarView;
    private TextView nameView;
    private TextView winsView;
    private TextView toNextView;
    private ProgressBar progressBar;
    private ImageView tierBadge;
    private Button playButton;
    private LinearLayout recentGamesContainer;
    private TextView avgScoreView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the container plays no part in resolving the layout root's
        // layout params.
        return inflater.inflate(R.layout.fragment_ranked_main, null);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // View fields must be bound first, because setSeason and setupRecentGames write into them.
        setViewFields(root);
        VanityItem frame = VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityFrames);
        // The cast needs the target fragment to be the hub set through withTargetFragment.
        SeasonWrapper seasonWrapper = ((RankedPlayHubFragment) getTargetFragment()).getSeason();
        // The avatar uses the user's own id, the current rank badge and the equipped frame. It is
        // built only here, so it is not rebuilt when the season changes.
        AvatarDrawable avatarDrawable = new AvatarDrawable.Builder(getActivity(), true)

                .withPlayerId(Preferences.getInstance().getUserId())
                .withRankedLevelBadge(seasonWrapper.getPlayer().getRank())
                .withVanityItem(frame)
                .build();
        avatarView.setImageDrawable(avatarDrawable);
        setSeason(seasonWrapper);
        setupRecentGames();
    }

    /**
     * Progress is the rank's win count measured from the current level's win threshold. For
     * example, thresholds of 10 wins for the current level and 15 for the next, with 12 wins, give
     * a bar of 2 of 5 and a label of 3 wins to the next rank.
     */
    private void setSeason(SeasonWrapper seasonWrapper) {
        nameView.setText(Preferences.getInstance().getName());
        Rank rank = seasonWrapper.getPlayer().getRank();
        int wins = rank.getWins();
        int[] currentTierAndLevel = seasonWrapper.getSeason().getTierAndLevel(rank);
        int[] nextTierAndLevel = seasonWrapper.getSeason().getNextTierAndLevel(rank);
        Level currentLevel = seasonWrapper.getSeason().getLevel(currentTierAndLevel);
        Level nextLevel = seasonWrapper.getSeason().getLevel(nextTierAndLevel);
        winsView.setText(String.format("%d", wins));
        avgScoreView.setText(String.format("%d", seasonWrapper.getPlayer().getAverageScore()));
        int totalWinsInLevel = wins - currentLevel.getThresholdRewards().getThreshold().getWins();
        // With no next level the player is at the top. The bar is then shown full and the badge
        // shows the current tier instead of the next one.
        if (nextLevel != null && nextTierAndLevel != null) {
            int winsToNextLevel = nextLevel.getThresholdRewards().getThreshold().getWins() - currentLevel.getThresholdRewards().getThreshold().getWins();
            // Levels with the same win threshold are separated by win streak instead
            if (winsToNextLevel == 0) {
                // Progress switches to the master win streak above the current level's streak
                // threshold, against the streak difference. For example, a current streak of 2
                // and levels at streak 0 and 5 show 2 of 5.
                totalWinsInLevel = rank.getMasterWinStreak() - currentLevel.getThresholdRewards().getThreshold().getWinStreak();
                winsToNextLevel = nextLevel.getThresholdRewards().getThreshold().getWinStreak() - currentLevel.getThresholdRewards().getThreshold().getWinStreak();
            }
            progressBar.setMax(winsToNextLevel);
            progressBar.setProgress(totalWinsInLevel);
            // While a next level exists, the badge previews the next tier and level rather than
            // the current one.
            tierBadge.setImageResource(Season.getIconResId(nextTierAndLevel[0], nextTierAndLevel[1]));
            // The label counts what remains, the maximum minus the progress, in wins or in streak
            // depending on which values the branch above set.
            toNextView.setText(Res.pluralPhrase(R.plurals.x_win_to_next_rank, winsToNextLevel - totalWinsInLevel).format());
        } else {
            progressBar.setMax(1);
            progressBar.setProgress(1);
            final int winsToNextLevel = currentLevel.getThresholdRewards().getThreshold().getWinStreak();
            final int currentTierIdx = Season.getIconResId(currentTierAndLevel[0], currentTierAndLevel[1]);
            tierBadge.setImageResource(currentTierIdx);
        }
        CharSequence prizeString = null;
        // A null ante cost means the game is free and is shown as a capitalised free string.
        // Otherwise the cost is rendered as commodity text, with icons tinted to the button's text
        // color.
        if (seasonWrapper.getAnteCost() == null) {
            prizeString = Res.capsString(R.string.free_excl, FontViewUtils.CAPS_WORDS);
        } else {
            prizeString = CommoditySequenceBuilder.getSharedInstance()
                    .withCommodities(seasonWrapper.getAnteCost())
                    .withDefaultDrawableColor(playButton.getCurrentTextColor())
                    .build();
        }
        playButton.setText(Res.phrase(R.string.play_ranked_x)
                .put("prize", prizeString)
                .format());
        // The hub handles the click: it checks and spends the ante, confirms, and creates the
        // game.
        playButton.setOnClickListener(((RankedPlayHubFragment) getTargetFragment()).getStartGameListener());
    }

    private void setViewFields(View root) {
        nameView = (TextView) root.findViewById(R.id.name);
        winsView = (TextView) root.findViewById(R.id.wins);
        avgScoreView = (TextView) root.findViewById(R.id.avgScore);
        toNextView = (TextView) root.findViewById(R.id.to_next);
        avatarView = (ImageView) root.findViewById(R.id.avatar);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        tierBadge = (ImageView) root.findViewById(R.id.tier_badge);
        playButton = (Button) root.findViewById(R.id.playButton);
        recentGamesContainer = (LinearLayout) root.findViewById(R.id.rankedRecentGamesContainer);
    }

    public RankedMainFragment withTargetFragment(Fragment target) {
        setTargetFragment(target, 0);
        return this;
    }

    /**
     * Keeps only ranked summaries from GameManager, sorts them, and appends a view to the
     * container for each of the first 20. It adds without clearing, so it runs once per view
     * creation.
     */
    public void setupRecentGames() {
        List<DiceGameSummary> games = GameManager.getSummaries();
        games = FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary diceGameSummary) {
                return diceGameSummary.isRanked();
            }
        },games);
        // Ongoing games before finished ones, games on your turn before the others
        Collections.sort(games, new Comparator<DiceGameSummary>() {
            @Override public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
                int ret = -1;
                // When either game is over, finished games go after unfinished ones. Two finished
                // games fall back to the reversed nullableCompare order.
                if (lhs.isGameOver() || rhs.isGameOver()) {
                    if (lhs.isGameOver() && !rhs.isGameOver()) {
                        ret = 1;
                    } else if (rhs.isGameOver() && !lhs.isGameOver()) {
                        ret = -1;
                    } else {
                        ret = -Utils.nullableCompare(lhs, rhs, true);
                    }
                } else if (lhs.isYourTurn() == rhs.isYourTurn()) {
                    ret = -Utils.nullableCompare(lhs, rhs, true);
                } else {
                    if (lhs.isYourTurn()) {
                        return -1;
                    } else if (rhs.isYourTurn()) {
                        return 1;
                    }
                }
                return ret;
            }
        });
        // Caps the list at 20 rows. Fewer summaries simply give fewer rows.
        final int maxGames = 20;
        final int numGames = Math.min(games.size(), maxGames);
        for (int i = 0; i < numGames; i++) {
            DiceGameSummary game = games.get(i);
            RankedRecentGameView gameView = (RankedRecentGameView) getActivity().getLayoutInflater().inflate(R.layout.ranked_recent_game_view, null, false);
            gameView.setGameSummary(game);
            recentGamesContainer.addView(gameView);
        }
    }

    @Override
    public void onSeasonExpired(SeasonWrapper oldSeason, SeasonWrapper newSeason) {
        // Only the season panel and play button are refreshed. The avatar badge and recent games
        // keep their earlier content.
        setSeason(newSeason);
    }
}
