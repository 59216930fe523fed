/*
 * Shows the current tournament's score thresholds, the player's standing high score, the entry
 * button that fits, and the player's overall stats. onViewCreated wires the buttons, then calls
 * setupTournamentUI, which reads the controller's current tournament and calls updateEnter to
 * choose between one of three entry buttons and a countdown to the next tournament. While the
 * fragment is resumed, a Timer re-runs setupTournamentUI every second on the UI thread, so the
 * countdown, spinner and entry state track the controller. Stats are requested once through the v2
 * stats request, converted to Stats, written to text views and drawn as a pie chart into a bitmap.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.v2.V2StatsGetRequest;
import com.renvifen.core.modules.stats.v2.V2StatsGetResponse;
import com.renvifen.core.modules.stats.v2.V2UsersStats;
import com.renvifen.core.modules.stats.v3.Stats;
import com.renvifen.core.modules.stats.widgets.PieChart;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StandingsFragment extends BaseFragment {
    private TournamentController controller = TournamentController.getInstance();
    /**
     * Refreshed from the controller on every setupTournamentUI call; updateEnter reads it.
     */
    private TournamentDto currentTournament;
    private LinearLayout enterPlaceholder;
    private ImageButton enter;
    private ImageButton enterFree;
    private ImageButton enterAgain;
    private TextView tournamentType;
    private TextView tournamentTitle;
    private TextView grandPrizeScore;
    private TextView placeScore;
    private TextView honorableMentionScore;
    private TextView playerHighScore;
    private ImageView picture;
    private ProgressBar spinner;
    private ImageView pieChart;
    private TextView wins;
    private TextView losses;
    private TextView highScore;
    private TextView averageScore;
    private ImageButton leaderboards;
    private ImageButton myTournaments;
    private ImageButton myStats;
    private TextView tournamentStartTime;
    /**
     * Present only between onResume and onPause; clearTimer cancels and nulls it.
     */
    private Timer timer;
    /**
     * Set while updateEnter re-runs setupTournamentUI, so that call can't start another nested
     * refresh.
     */
    private boolean refreshingFromEnter;

    private TypedAsyncHttpResponseHandler<HashMap<Long, Stats>> statsGetResponseHandler = new TypedAsyncHttpResponseHandler<HashMap<Long, Stats>>(new TypeToken<APIResponse<HashMap<Long, Stats>>>(){}) {
        @Override
        public void onSuccess(APIResponse<HashMap<Long, Stats>> content) {
            // A response without data is ignored, and the views keep their layout defaults.
            if(content.getData() != null) {
                // The map is keyed by user id, so only the signed-in user's entry is shown.
                Stats stats = content.getData().get(Preferences.getInstance().getUserId());
                loadStats(stats);
            }
        }
    };
    private TypedAsyncHttpResponseHandler<V2StatsGetResponse> v2StatsGetResponseHandler = new TypedAsyncHttpResponseHandler<V2StatsGetResponse>(new TypeToken<APIResponse<V2StatsGetResponse>>(){}) {
        @Override
        public void onSuccess(APIResponse<V2StatsGetResponse> content) {
            // The entry for the signed-in user, cast to the legacy stats type. A missing entry
            // leaves the stats views unchanged.
            V2UsersStats legacyStat = (V2UsersStats) content.getData().getStats().get(Preferences.getInstance().getUserId());
            if(legacyStat != null) {
                // Converted so both response formats share loadStats.
                Stats stats = legacyStat.toStats();
                loadStats(stats);
            }
        }
    };
    private final View.OnClickListener enterListener = new View.OnClickListener() {
        public void onClick(View view) {
            // All three entry buttons share this listener; the controller decides how the entry
            // proceeds.
            TournamentController.getInstance().enterTournament(getActivity(), Enums.StartContext.TournamentStandings);
        }
    };
    private final View.OnClickListener leaderboardsListener = new View.OnClickListener() {
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.TOURNAMENT_standings_leaderboards);
            // Navigation happens only when a current tournament exists, and no tournament id is
            // passed.
            if(TournamentController.getInstance().getCurrentTournament() != null) {
                Intents.Builder builder = new Intents.Builder("leaderboards.VIEW");
                startActivity(builder.toIntent());
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        }
    };
    private final View.OnClickListener myTournamentsListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("myTournaments.VIEW");
            startActivity(builder.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };
    private final View.OnClickListener statsListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("stats.VIEW");
            startActivity(builder.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    public void onNewIntent(Intent intent) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen-entered event is logged each time the view is created, with a price only when
        // a current tournament exists.
        TournamentDto tournament = TournamentController.getInstance().getCurrentTournament();
        Params params = new Params();
        if (tournament != null){
            params.put("price", tournament.getMyEntryCost());
        }
        Application.getAnalytics().log(Analytics.TOURNAMENT_standings_enter, params);
        View root = inflater.inflate(R.layout.tournaments_standings_fragment, null);
        enterPlaceholder = (LinearLayout) root.findViewById(R.id.enterPlaceholder);
        enter = (ImageButton) root.findViewById(R.id.enter);
        enterFree = (ImageButton) root.findViewById(R.id.enterFree);
        enterAgain = (ImageButton) root.findViewById(R.id.enterAgain);
        tournamentType = (TextView) root.findViewById(R.id.tournamentType);
        tournamentTitle = (TextView) root.findViewById(R.id.tournamentTitle);
        playerHighScore = (TextView) root.findViewById(R.id.playerHighScore);
        picture = (ImageView) root.findViewById(R.id.picture);
        spinner = (ProgressBar) root.findViewById(R.id.spinner);
        grandPrizeScore = (TextView) root.findViewById(R.id.grandPrizeScore);
        placeScore = (TextView) root.findViewById(R.id.placeScore);
        honorableMentionScore = (TextView) root.findViewById(R.id.honorableMentionScore);
        pieChart = (ImageView) root.findViewById(R.id.pieChart);
        wins = (TextView) root.findViewById(R.id.wins);
        losses = (TextView) root.findViewById(R.id.losses);
        highScore = (TextView) root.findViewById(R.id.highScore);
        averageScore = (TextView) root.findViewById(R.id.averageScore);
        leaderboards = (ImageButton) root.findViewById(R.id.leaderboards);
        myTournaments = (ImageButton) root.findViewById(R.id.myTournaments);
        myStats = (ImageButton) root.findViewById(R.id.myStats);
        tournamentStartTime = (TextView) root.findViewById(R.id.tournamentStartTime);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // called after onCreateView() finishes

        leaderboards.setOnClickListener(leaderboardsListener);
        myTournaments.setOnClickListener(myTournamentsListener);
        // Tournament state is shown from the controller at once, while stats arrive later through
        // the async handler.
        setupTournamentUI();
        setupStatsUI();
    }

    private void setupTournamentUI() {
        // A spinner stands in for the picture while the controller is updating; the once-a-second
        // refresh swaps them back.
        if(controller.isUpdating()) {
            spinner.setVisibility(View.VISIBLE);
            picture.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            picture.setVisibility(View.VISIBLE);
        }

        currentTournament = controller.getCurrentTournament();

        enter.setOnClickListener(enterListener);
        enterFree.setOnClickListener(enterListener);
        enterAgain.setOnClickListener(enterListener);
        myStats.setOnClickListener(statsListener);


        if(currentTournament != null) {
            tournamentType.setText(currentTournament.getName());
            tournamentTitle.setText(Application.getContext().getString(com.renvifen.core.R.string.tournament_win_first_prize, currentTournament.getGrandPrize(), Config.CURRENCY.getName(currentTournament.getGrandPrize())));
            StandingsDto standings = currentTournament.getStandings();
            // A threshold of zero means it isn't set yet and is shown as "-". Example: 0 shows "-"
            // and 250 shows "250".
            grandPrizeScore.setText(standings.getGrandPrizeScore() == 0 ? "-" : standings.getGrandPrizeScore() + "");
            placeScore.setText(standings.getPlaceScore() == 0 ? "-" : standings.getPlaceScore() + "");
            honorableMentionScore.setText(standings.getHonorableMentionScore() == 0 ? "-" : standings.getHonorableMentionScore() + "");
            // A zero high score leaves whatever the view already shows.
            if(standings.getPlayerHighScore() != 0) {
                playerHighScore.setText(standings.getPlayerHighScore() + "");
            }
        } else {
            tournamentTitle.setText(R.string.tournament_no_current_tournament);
            playerHighScore.setText(R.string.tournament_not_entered);
            grandPrizeScore.setText("-");
            placeScore.setText("-");
            honorableMentionScore.setText("-");
        }
        updateEnter();
    }

    private void updateEnter() {
        // A countdown is shown instead of any entry button when there is no tournament, it can't
        // be entered, or its start time isn't yet past.
        if(currentTournament == null || !currentTournament.isEnterable() || !currentTournament.getStart().before(new Date())) {
            enterPlaceholder.setVisibility(View.VISIBLE);

            enter.setVisibility(View.GONE);
            enterFree.setVisibility(View.GONE);
            enterAgain.setVisibility(View.GONE);

            TournamentDto next = controller.getNextEnterableTournament();

            if(next != null) {
                // Seconds until the next tournament starts, truncated by the integer division and
                // cast to int.
                int time = (int) ((next.getStart().getTime() - new Date().getTime()) / 1000);

                // A negative value means the next tournament has already started. The screen is
                // rebuilt once so the controller's new current tournament can be picked up.
                // setupTournamentUI calls updateEnter again, and the flag stops that inner call
                // from recursing further.
                if(time < 0) {
                    time = 0;
                    if(!refreshingFromEnter) {
                        refreshingFromEnter = true;
                        try {
                            setupTournamentUI();
                        } finally {
                            refreshingFromEnter = false;
                        }
                    }
                }

                // Splits seconds into h:m:s. Example: 3725 gives 1 hour, 125 left, 2 minutes, 5
                // seconds, shown as "01:02:05". A value clamped to zero shows "00:00:00".
                int hours = time / 3600;
                time = time - 3600 * hours;

                int minutes = time / 60;
                time = time - 60 * minutes;

                int seconds = time;

                tournamentStartTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            } else {
                tournamentStartTime.setText(R.string.tournament_soon);
            }
        }
        else if(currentTournament.hasFreeEntry()) {
            enterPlaceholder.setVisibility(View.GONE);

            enterAgain.setVisibility(View.GONE);
            enter.setVisibility(View.GONE);
            enterFree.setVisibility(View.VISIBLE);
        } else if(currentTournament.isReentry()) {
            enterPlaceholder.setVisibility(View.GONE);

            enterFree.setVisibility(View.GONE);
            enter.setVisibility(View.GONE);
            enterAgain.setVisibility(View.VISIBLE);
        } else {
            enterPlaceholder.setVisibility(View.GONE);

            enterFree.setVisibility(View.GONE);
            enterAgain.setVisibility(View.GONE);
            enter.setVisibility(View.VISIBLE);
        }
    }

    private void setupStatsUI() {
        V2StatsGetRequest getRequest = new V2StatsGetRequest(Preferences.getInstance().getUserId());
        // The response is handled by v2StatsGetResponseHandler, which converts it and calls
        // loadStats.
        APIAsyncClient.run(getRequest.toAPIRequest(), v2StatsGetResponseHandler);
    }

    private void setupTimer() {
        // Any earlier timer is cancelled first, so repeated resumes never leave two timers
        // refreshing at once.
        clearTimer();
        timer = new Timer();
        // The first run comes after 1000 ms, then every 1000 ms. TimerTask runs on the timer's own
        // thread, so view work is posted to the UI thread. A null activity means the fragment is
        // detached and that tick is skipped.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupTournamentUI();
                        }
                    });
                }
            }
        }, 1000, 1000);
    }
    
    private void clearTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    public void onPause() {
        // Stops the per-second refresh while the fragment isn't visible; onResume starts a new
        // timer.
        clearTimer();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        setupTimer();
        super.onResume();
    }

    private void loadStats(Stats stats) {
        // A null Stats leaves the stats views and the chart as they were.
        if(stats != null) {
            wins.setText(Application.getContext().getString(com.renvifen.core.R.string.tournament_stats_wins_int, stats.getWins()));
            losses.setText(Application.getContext().getString(com.renvifen.core.R.string.tournament_stats_losses_int, stats.getLosses()));
            highScore.setText(Application.getContext().getString(com.renvifen.core.R.string.tournament_stats_high_score_int, stats.getHighestScore()));
            averageScore.setText(Application.getContext().getString(com.renvifen.core.R.string.tournament_stats_average_score_int, stats.getAverageScore()));

            // One slice each for wins, losses, ties and resigns, with a fixed color per slice.
            ArrayList<PieChart.PieItem> sections = new ArrayList<PieChart.PieItem>();
            sections.add(new PieChart.PieItem(stats.getWins(), "Wins", 0, 0xff82c507));
            sections.add(new PieChart.PieItem(stats.getLosses(), "Losses", 0, 0xffc51906));
            sections.add(new PieChart.PieItem(stats.getTies(), "Ties", 0, 0xff7570e0));
            sections.add(new PieChart.PieItem(stats.getResigns(), "Resigns", 0, 0xff9b9374));

            // The chart is drawn off-screen: a PieChart view is built and sized, but never
            // attached. draw renders it into a 100x100 bitmap, and that bitmap is shown in the
            // ImageView.
            Bitmap mBackgroundImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            PieChart mChart = new PieChart(Application.getContext());
            mChart.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
            mChart.setGeometry(100, 100, 2, 2, 2, 2);
            mChart.setSkinParams(0xffffff);
            mChart.setData(sections);
            mChart.invalidate();
            mChart.draw(new Canvas(mBackgroundImage));
            pieChart.setImageBitmap(mBackgroundImage);
        }
    }
}
