/*
 * Shows the result of a finished tournament game. Given a game id, it finds the matching summary
 * among GameManager's summaries and fetches that game's tournament; when the fetch returns, it
 * fills the screen on the UI thread. The score shown is the better of this game's score and the
 * recorded high score. That score is ranked against the grand prize, place and honorable mention
 * scores to pick a message and a prize line. The enter, rewarded-video entry and leaderboards
 * buttons then act on the same tournament, read from the summary and tournament fields that are
 * set before setup runs.
 */
package com.renvifen.core.tournaments.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.ads.IncentivizedAdViewHistory;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.StandingsDto;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.tournaments.views.EnterButton;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Config;
import com.renvifen.dice.free.R;

import java.util.List;

public class PostTournamentFragment extends BaseFragment {
    /**
     * Summary whose game id equals the game.id argument; it stays null when none matches, and then
     * no tournament is fetched.
     */
    private DiceGameSummary summary;
    private String cachedGameId;
    private TournamentDto tournament;

    /**
     * Only intents whose target action is postGame.VIEW are routed to this fragment.
     */
    @Override protected boolean handlesIntent(Intent intent) {
        return Intents.isTargetAction(intent, "postGame.VIEW");
    }

    @Override protected void onBundle(Bundle bundle, boolean hasGame, String gameType) {
        cachedGameId = bundle.getString("game.id");
        for (DiceGameSummary summary : GameManager.getSummaries()) {
            // Every summary with a matching id starts a fetch, and each fetch stores the last
            // matching summary.
            if (summary.getGameId().equals(cachedGameId)) {
                this.summary = summary;
                loadTournament();
            }
        }
    }

    /**
     * Span color for the player's own score in the your-high-score line.
     */
    public static final int COLOR_TEXT_CURRENT_SCORE = Color.parseColor("#a0ff00");
    /**
     * Span color for the score-to-beat or winning score.
     */
    public static final int COLOR_TEXT_CURRENT_FIRST_SCORE = Color.parseColor("#0bacf0");

    private TextView title;
    private TextView yourScore;
    private TextView qualifiedFor;
    private TextView currentFirstScore;
    private TextView firstPrize;
    private TextView currentScore;
    private TextView currentPrize;
    private EnterButton enter, incentivized;
    private Button leaderboards;
    private ViewGroup root;

    /**
     * PREMIUM tournaments get the premium gradient colors and every other type the regular ones.
     * The root gets the flat start color and its first child a top-to-bottom gradient from start
     * to end, so root must already be inflated and have at least one child when this runs.
     */
    private void setType(Enums.TournamentType type) {
        int endColor, startColor;
        if (type == Enums.TournamentType.PREMIUM) {
            endColor = getResources().getColor(R.color.fragment_tournament_gradient_premium_end);
            startColor = getResources().getColor(R.color.fragment_tournament_gradient_premium_start);
        } else {
            endColor = getResources().getColor(R.color.fragment_tournament_gradient_regular_end);
            startColor = getResources().getColor(R.color.fragment_tournament_gradient_regular_start);
        }

        Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        startColor,
                        endColor
                });
        root.setBackgroundColor(startColor);
        root.getChildAt(0).setBackgroundDrawable(drawable);
    }

    /**
     * Only inflates the layout and looks up views; they stay empty until setup fills them after
     * the tournament fetch, and setup relies on every lookup here having found its view.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tournaments_post_game, container, false);

        root = (ViewGroup) view.findViewById(R.id.root);
        title = (TextView) root.findViewById(R.id.title);
        yourScore = (TextView) root.findViewById(R.id.yourScore);
        qualifiedFor = (TextView) root.findViewById(R.id.qualifiedFor);
        currentFirstScore = (TextView) root.findViewById(R.id.currentFirstScore);
        firstPrize = (TextView) root.findViewById(R.id.firstPrize);
        currentScore = (TextView) root.findViewById(R.id.currentScore);
        currentPrize = (TextView) root.findViewById(R.id.currentPrize);
        enter = (EnterButton) root.findViewById(R.id.enter);
        incentivized = (EnterButton) root.findViewById(R.id.incentivizedButton);
        leaderboards = (Button) root.findViewById(R.id.leaderboards);

        return view;
    }

    private void loadTournament() {
        showSpinner();
        // The tournament field is stored before the setup call is posted through runOnUiThread, so
        // setup reads the fetched tournament; the spinner is hidden on both outcomes.
        Tournaments.fetchTournament(summary.getTournamentId(), new TournamentGetListener() {
            @Override public void onReceive(final TournamentDto tournament) {
                hideSpinner();
                PostTournamentFragment.this.tournament = tournament;
                // A detached fragment has no activity, so the result is stored but nothing is
                // drawn.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            setup();
                        }
                    });
                }
            }

            @Override public void onFailure() {
                hideSpinner();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                    // On failure the activity is closed after the toast, except on large tablets,
                    // where the screen stays open.
                    if (!Config.isLargeTablet())
                        getActivity().finish();
                }
            }
        });
    }

    private void setup() {
        InventoryManager.update();
        setType(tournament.getType());

        // This game's own score, shown unchanged in yourScore.
        int croqs = summary.getPlayer1Score();
        yourScore.setText("" + croqs);

        // Example: this game scored 120 and the recorded high score is 150, so currentScore is
        // 150, and that value is ranked below.
        int currentScore = Math.max(croqs, tournament.getStandings().getPlayerHighScore());
        // Example: with grand prize score 0 and currentScore 150, topScore is 150; with grand
        // prize score 400 it stays 400.
        int topScore = Math.max(tournament.getStandings().getGrandPrizeScore(), currentScore); // if no one is currently in the lead, set topScore to the player's

        //set up Normal Entry Button
        if (IncentivizedVideoCapManager.canShowTournamentReEntryIncentivized() && tournament.canUseIncentivizedVideo() && tournament.isEnterable()) {
            // The rewarded-video button shows only when the cap manager allows another re-entry
            // video, the tournament allows videos and it can be entered. In that case the regular
            // button shows just the price; otherwise it is set up in full.
            incentivized.setVisibility(View.VISIBLE);
            incentivized.setIncentivized();
            enter.setEnterablePriceOnly(tournament);
        } else {
            incentivized.setVisibility(View.GONE);
            enter.set(tournament);
        }
        enter.setVisibility(View.VISIBLE);

        title.setText(tournament.getName());
        leaderboards.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        this.currentScore.setText(Res.phrase(R.string.x_colon_x)
                .put("first", Res.getString(R.string.your_high_score))
                .put("second", Res.spanString("" + currentScore, new ForegroundColorSpan(COLOR_TEXT_CURRENT_SCORE)))
                .format());
        // The label reads winning score once the tournament has expired and score to beat while it
        // runs.
        currentFirstScore.setText(Res.phrase(R.string.x_colon_x)
                .put("first", Res.getString(tournament.isExpired() ? R.string.winning_score : R.string.score_to_beat))
                .put("second", Res.spanString("" + topScore, new ForegroundColorSpan(COLOR_TEXT_CURRENT_FIRST_SCORE)))
                .format());

        // Grand prizes joined by an & separator, shown whatever tier the player reached.
        CharSequence firstPlacePrize = CommoditySequenceBuilder.getSharedInstance().withCommodities(tournament.getGrandPrizes()).withSeparator("&").build();
        firstPrize.setText(firstPlacePrize);

        StandingsDto standings = tournament.getStandings();
        int qualifiedMessage;
        List<TournamentCommodity> prize = null;
        // Tiers are checked from the top down with >=, so a score equal to a threshold earns that
        // tier. Example: thresholds 500, 300 and 100 with currentScore 150 give the honorable
        // mention message and prizes. Expired tournaments get won wording, running ones
        // qualified-for wording.
        if (tournament.isExpired()) {
            if (currentScore >= standings.getGrandPrizeScore()) {
                qualifiedMessage = R.string.fragment_tournament_post_you_won_grand_prize;
                prize = tournament.getGrandPrizes();
            } else if (currentScore >= standings.getPlaceScore()) {
                qualifiedMessage = R.string.fragment_tournament_post_you_won_winners_circle;
                prize = tournament.getPlacePrizes();
            } else if (currentScore >= standings.getHonorableMentionScore()) {
                qualifiedMessage = R.string.fragment_tournament_post_you_won_honorable_mention;
                prize = tournament.getHonorableMentionPrizes();
            } else {
                qualifiedMessage = R.string.fragment_tournament_post_you_did_not_win_prize;
            }
        } else {
            if (currentScore >= standings.getGrandPrizeScore()) {
                qualifiedMessage = R.string.fragment_tournament_post_qualified_for_grand_prize;
                prize = tournament.getGrandPrizes();
            } else if (currentScore >= standings.getPlaceScore()) {
                qualifiedMessage = R.string.fragment_tournament_post_qualified_for_winners_circle;
                prize = tournament.getPlacePrizes();
            } else if (currentScore >= standings.getHonorableMentionScore()) {
                qualifiedMessage = R.string.fragment_tournament_post_qualified_for_honorable_mention;
                prize = tournament.getHonorableMentionPrizes();
            } else {
                qualifiedMessage = R.string.fragment_tournament_post_you_are_not_qualified_for_prize;
            }
        }

        // No recorded high score and the game has status 7: no prize
        if (standings.getPlayerHighScore() == 0 && (summary.getStatus() == 7)) {
            // This replaces whatever tier was picked above, keeping the expired or running
            // wording, and clears the prize so the try-again text is shown.
            if (tournament.isExpired())
                qualifiedMessage = R.string.fragment_tournament_post_you_did_not_win_prize;
            else
                qualifiedMessage = R.string.fragment_tournament_post_you_are_not_qualified_for_prize;
            prize = null;
        }

        qualifiedFor.setText(qualifiedMessage);
        qualifiedFor.setVisibility(View.VISIBLE);

        // A null prize means no tier was reached or the override above cleared it.
        if (prize != null) {
            CharSequence prizeText = CommoditySequenceBuilder.getSharedInstance().withCommodities(prize).withSeparator("&").build();
            // Expired tournaments read you won, running ones you could win, each followed by the
            // prize list.
            currentPrize.setText(Res.phrase(tournament.isExpired() ? R.string.you_won_x : R.string.you_could_win_x).put("prize", prizeText).format());
        } else {
            currentPrize.setText(R.string.try_again_excl);
        }

        // Listeners are attached only in setup, so the buttons do nothing until the tournament has
        // loaded.
        enter.setOnClickListener(enterListener);
        incentivized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onIncentivized();
            }
        });
        leaderboards.setOnClickListener(leaderboardsListener);
    }

    /**
     * Makes repeated ad-complete callbacks enter the tournament once; nothing resets it, so each
     * fragment instance re-enters by video at most once.
     */
    private boolean receivedOnAdShowCompleteCallback = false;

    /**
     * Opens a rewarded-video dialog tagged tournament_entry. The reward flag is ignored; entering
     * and counting the re-entry happen only in onAdShowComplete, using the activity captured when
     * the button was clicked.
     */
    private void onIncentivized() {
        final Activity activity = getActivity();
        IncentiveCongratsDialog dialog = new IncentiveCongratsDialog();
        dialog.onIncentivized("tournament_entry", new IncentiveCongratsDialog.IncentiveDialogListener() {
            @Override
            public void onReward(boolean reward) {

            }

            @Override
            public void onAdShowComplete() {
                if (!receivedOnAdShowCompleteCallback) {
                    receivedOnAdShowCompleteCallback = true;
                    // Passes true as the last argument, unlike the plain enter button.
                    Tournaments.enterTournament(summary.getTournamentId(),activity, Enums.StartContext.TournamentPostGame, true);
                    IncentivizedAdViewHistory.getHistory().incrementTournamentReEntryCount();
                }
            }
        });
    }

    private final View.OnClickListener enterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Enters the tournament named by the summary, using the activity attached at click
            // time.
            Tournaments.enterTournament(summary.getTournamentId(), getActivity(), Enums.StartContext.TournamentPostGame);
        }
    };

    private final View.OnClickListener leaderboardsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.Builder builder = new Intents.Builder("tournamentLeaderboards.VIEW");
            // The tournament field is set here, because this listener is attached only in setup.
            builder.add("tournament.id", tournament.getId());
            startActivity(builder.toIntent());
        }
    };
}
