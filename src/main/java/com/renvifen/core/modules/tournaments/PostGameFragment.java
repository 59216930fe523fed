/*
 * Shows the result of a finished dice game within its tournament. It reads the game id from the
 * host activity's intent and fetches the game list. It then fetches the matching game's tournament
 * from the server and fills in the score, first-place and prize views. Data flows one way:
 * onViewCreated leads to onGetGames, then loadTournament, then setup on the UI thread, with the
 * fields summary and tournament set before setup reads them. When the game or tournament can't be
 * found, a toast is shown and the activity is finished. Click listeners are attached only at the
 * end of setup, so both fields are set before any button can act.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class PostGameFragment extends BaseFragment {
    private TournamentController controller = TournamentController.getInstance();
    /**
     * The finished game picked out of the game list by id, assigned in onGetGames before
     * loadTournament runs.
     */
    private DiceGameSummary summary;
    /**
     * Set in loadTournament's callback just before setup is posted; the leaderboards listener
     * relies on it being non-null by click time.
     */
    private TournamentDto tournament;
    private TextView title;
    private TextView yourScore;
    private TextView qualifiedFor;
    private TextView currentFirstScore;
    private TextView currentFirstTitle;
    private TextView firstPrize;
    private TextView currentScore;
    private TextView currentPrize;
    private ImageButton enter;
    private ImageButton leaderboards;
    private final View.OnClickListener enterListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The analytics price comes from the controller's current tournament, not this
            // fragment's field. enterTournament is called even when that is null and nothing is
            // logged.
            TournamentDto tournament = TournamentController.getInstance().getCurrentTournament();
            if (tournament != null) {
                Params params = new Params().put("price", tournament.getMyEntryCost());
                Application.getAnalytics().log(Analytics.TOURNAMENT_postgame_enter, params);
            }
            controller.enterTournament(getActivity(), Enums.StartContext.TournamentPostGame);
        }
    };
    private final View.OnClickListener leaderboardsListener = new View.OnClickListener() {
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.TOURNAMENT_postgame_leaders);
            Intents.Builder intentBuilder = new Intents.Builder("leaderboards.VIEW");
            // Passes the tournament shown here, so the leaderboards screen opens on this game's
            // tournament.
            intentBuilder.add("tournament.id", tournament.getId());
            getActivity().startActivity(intentBuilder.toIntent());
        }
    };

    public void onNewIntent(Intent intent) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tournaments_post_game_fragment, null);
        title = (TextView) root.findViewById(R.id.title);
        yourScore = (TextView) root.findViewById(R.id.yourScore);
        qualifiedFor = (TextView) root.findViewById(R.id.qualifiedFor);
        currentFirstScore = (TextView) root.findViewById(R.id.currentFirstScore);
        currentFirstTitle = (TextView) root.findViewById(R.id.currentFirstTitle);
        firstPrize = (TextView) root.findViewById(R.id.firstPrize);
        currentScore = (TextView) root.findViewById(R.id.currentScore);
        currentPrize = (TextView) root.findViewById(R.id.currentPrize);
        enter = (ImageButton) root.findViewById(R.id.enter);
        leaderboards = (ImageButton) root.findViewById(R.id.leaderboards);
        return root;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // called after onCreateView() finishes
        if(getActivity() != null) {
            // If the extra is missing, gameId is null, equals(null) matches no game, and the
            // failure path runs.
            final String gameId = getActivity().getIntent().getStringExtra("game.id");
            showSpinner();
            GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
                @Override
                public void onGetGames(List<GenericGameSummary> games) {
                    boolean found = false;
                    for(GenericGameSummary game : games) {
                        // The loop has no break, so each game with a matching id is assigned to
                        // summary and starts its own loadTournament.
                        if(game.getGameId().equals(gameId)) {
                            summary = (DiceGameSummary) game;
                            found = true;
                            loadTournament();
                        }
                    }
                    if(!found) {
                        // Any matching game leaves found true, and the spinner then stays up until
                        // onReceive.
                        hideSpinner();
                        // onGetGames may run off the UI thread, and onFailure shows a toast.
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFailure();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // The null check covers the fragment having been detached while the request
                    // was in flight.
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.tournament_having_some_problems, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            });
        }
    }
    
    private void loadTournament() {
        // Needs summary to be set, since the tournament id is taken from the finished game.
        controller.getRemoteTournamentById(summary.getTournamentId(), new TournamentController.TournamentGetListener() {
            @Override
            public void onReceive(TournamentDto tournament) {
                hideSpinner();
                if(tournament == null) {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    // Stored before posting setup, so setup and the leaderboards listener see the
                    // loaded tournament.
                    PostGameFragment.this.tournament = tournament;
                    if(getActivity() != null) {
                        // setup touches views, so it is posted to the UI thread in case the
                        // callback arrives elsewhere.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setup();
                            }
                        });
                    }
                }
            }
        });
    }
    
    private void setup() {
        // Shows only this game's score, while the fields below use the better of this game and the
        // standing high score.
        yourScore.setText(summary.getPlayer1().getScore() + "");
        // Example: a game score of 120 with a standing high of 150 gives 150, and a game score of
        // 180 gives 180.
        int playerTournamentScore = Math.max(summary.getPlayer1().getScore(), tournament.getStandings().getPlayerHighScore());

        int bestScore = tournament.getStandings().getGrandPrizeScore();
        // bestScore is never below the player's score, so the first-place row can show the player.
        // Example: a grand prize score of 140 and a player score of 150 give 150, which matches
        // the player's score, so the "you" title is used.
        bestScore = Math.max(bestScore, playerTournamentScore);
        if(playerTournamentScore == bestScore) {
            currentFirstTitle.setText(R.string.tournament_current_first_place_you);
        }
        if(tournament.isExpired()) {
            enter.setVisibility(View.GONE);
            // For an expired tournament this text overrides the "you" title set just above.
            currentFirstTitle.setText(com.renvifen.core.R.string.tournament_first_place);
        } else {
            title.setText(com.renvifen.core.R.string.tournament_you_can_do_better);
            title.setBackgroundResource(com.renvifen.core.R.drawable.tournaments_post_game_row_background);
        }
        
        currentScore.setText(Application.getContext().getString(com.renvifen.core.R.string.tournament_point_count, playerTournamentScore));
        currentFirstScore.setText(Application.getContext().getString(com.renvifen.core.R.string.tournament_point_count, bestScore));
        
        // The currency name for the grand prize amount, with its words capitalized for the
        // first-prize line.
        String currencyName = WordUtils.capitalize(Config.CURRENCY.getName(tournament.getGrandPrize()));
        firstPrize.setText(Application.getContext().getString(tournament.isExpired() ? 
                com.renvifen.core.R.string.tournament_mention_first_prize : com.renvifen.core.R.string.tournament_win_first_prize, tournament.getGrandPrize(), currencyName));
        
        int winPrize = 0;
        // A format string that takes the tier name as its argument in String.format below. It
        // reads as "won" once the tournament has expired and "qualified for" while it is running.
        String honorTitle = Application.getContext().getString(tournament.isExpired() ? com.renvifen.core.R.string.tournament_you_won 
                : com.renvifen.core.R.string.tournament_you_are_qualified_for);
        String honor = null;
        StandingsDto standings = tournament.getStandings();
        
        // The branches are tested in this order and the first match wins. Example: with thresholds
        // 300, 200 and 100, a score of 250 fails the first test and takes the place prize.
        if(playerTournamentScore >= standings.getGrandPrizeScore()) {
            honor = Application.getContext().getString(com.renvifen.core.R.string.tournament_prize_grand);
            winPrize = tournament.getGrandPrize();
        } else if(playerTournamentScore >= standings.getPlaceScore()) {
            honor = Application.getContext().getString(com.renvifen.core.R.string.tournament_prize_winner_circle);
            winPrize = tournament.getPlacePrize();
        } else if(playerTournamentScore >= standings.getHonorableMentionScore()) {
            honor = Application.getContext().getString(com.renvifen.core.R.string.tournament_prize_honorable_mention);
            winPrize = tournament.getHonorableMentionPrize();
        }
        // A special case that clears any tier. It applies only when no standing high score is
        // recorded and the game's status is 7.
        if (standings.getPlayerHighScore() == 0 && summary.getStatus() == 7){
            honor = null;
            winPrize = 0;
        }

        if(honor != null) {
            qualifiedFor.setText(String.format(honorTitle, honor));
        } else {
            qualifiedFor.setText(tournament.isExpired() ? com.renvifen.core.R.string.tournament_did_not_win_prize : com.renvifen.core.R.string.tournament_are_not_qualified_for_prize);
        }
        
        // A format string that takes the prize amount and the currency name, both formatted below.
        String winTitle = Application.getContext().getString(tournament.isExpired() ? com.renvifen.core.R.string.tournament_you_won_quantity 
                : com.renvifen.core.R.string.tournament_you_could_win);
        
        // A zero prize covers both no tier reached and the case cleared above, and both show the
        // try-again text instead.
        if(winPrize > 0) {
            currentPrize.setText(String.format(winTitle, winPrize, Config.CURRENCY.getName(winPrize)));
        } else {
            currentPrize.setText(com.renvifen.core.R.string.tournament_try_again);
        }

        enter.setOnClickListener(enterListener);
        
        leaderboards.setOnClickListener(leaderboardsListener);
    }
}
