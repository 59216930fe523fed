/*
 * Summarizes recent scores with an average in the title, up to five bars scaled against the best
 * of those scores, and a grouped lifetime total. After inflation, initialize gathers the five bars
 * into a list in a fixed order, and setLastFiveGamesDetails and setGameBar use the list index as
 * the bar position. setDetails reads at most the first five entries of the Stats score list, sizes
 * each bar against their maximum and hides any bar that has no score.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.stats.api.models.Stats;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class StatsViewLastFiveGames extends LinearLayout {
    private TextView title;
    /**
     * Holds the five game bars in order. Only initialize fills it, so it stays empty in edit mode.
     */
    private List<StatsBarItem> lastGameBar = new ArrayList<StatsBarItem>();
    private TextView lifeTimePoints;
    private NumberFormat formatter;

    public StatsViewLastFiveGames(Context context) {
        super(context);
    }

    public StatsViewLastFiveGames(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsViewLastFiveGames(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    protected void initialize() {
        // Lookups are skipped in a layout editor preview, which leaves the fields null and the bar
        // list empty.
        if (!isInEditMode()) {
            title = (TextView) findViewById(R.id.title);
            lastGameBar.add((StatsBarItem) findViewById(com.renvifen.dice.free.R.id.stats_game1_bar));
            lastGameBar.add((StatsBarItem) findViewById(com.renvifen.dice.free.R.id.stats_game2_bar));
            lastGameBar.add((StatsBarItem) findViewById(com.renvifen.dice.free.R.id.stats_game3_bar));
            lastGameBar.add((StatsBarItem) findViewById(com.renvifen.dice.free.R.id.stats_game4_bar));
            lastGameBar.add((StatsBarItem) findViewById(com.renvifen.dice.free.R.id.stats_game5_bar));
            lifeTimePoints = (TextView) findViewById(com.renvifen.dice.free.R.id.stats_lifetime_points);

            formatter = new DecimalFormat();
            formatter.setGroupingUsed(true);
        }
    }

    public void setDetails(Stats cachedStats) {
        if (cachedStats != null) {
            setLastFiveGamesDetails(cachedStats);
            // The grouping formatter inserts separators according to the default locale, so
            // 1234567 becomes "1,234,567" in English.
            lifeTimePoints.setText(formatter.format(cachedStats.getTotalScore()));
        }
    }

    private void setLastFiveGamesDetails(Stats cachedStats) {
        // maxScore starts at 0, so if every score is zero, every bar gets a maximum of 0.
        int averageScore = 0;
        int maxScore = 0;
        int count;
        List<Integer> lastTenGames = cachedStats.getLastTenGames();
        // count ends as the number of scores used, which is the smaller of the list size and 5. It
        // is used again below, both to pick the plural and to decide which bars show.
        for (count = 0; count < lastTenGames.size() && count < 5; count++) {
            Integer gameScore = lastTenGames.get(count);
            averageScore += gameScore;
            if (maxScore < gameScore) {
                maxScore = gameScore;
            }
        }
        // Integer division truncates, so scores of 120, 200 and 150 sum to 470, and 470 / 3 gives
        // 156. With no scores, count is 0, and dividing by 1 keeps the average at 0 instead of
        // throwing.
        averageScore /= (count == 0 ? 1 : count);

        // count selects the plural form, so fewer than five games still reads correctly, and the
        // average is inserted as "score".
        title.setText(Res.pluralPhrase(com.renvifen.dice.free.R.plurals.stats_five_games_average, count)
                .put("score", averageScore).format());

        // All five bars are updated on each call, so a later call with fewer scores hides bars
        // that an earlier call showed.
        for (int i = 0; i < 5; i++) {
            if (i < count) {
                setGameBar(i, maxScore, lastTenGames.get(i), null);
                lastGameBar.get(i).setVisibility(VISIBLE);
            } else {
                lastGameBar.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Scales one bar against maxScore, so the best of the shown games fills its bar. With maxScore
     * 200, for example, a score of 150 reaches three quarters of the scale.
     */
    private void setGameBar(int position, int maxScore, int score, DiceGameSummary game) {
        lastGameBar.get(position).setMaximumValue(maxScore);
        lastGameBar.get(position).setBarHeight(
                (int) Res.getDimension(com.renvifen.dice.free.R.dimen.stats_last_5_games_bar_height_size));
        lastGameBar.get(position).setBarValue(score);
        lastGameBar.get(position).setBarLabel(String.format("%01d", score));
        // A null game, as passed from setLastFiveGamesDetails, skips the styling and keeps the
        // bar's current background and icon.
        if (game != null) {
            // The checks run in order, so a game that reports both isDms and a tournament gets the
            // DMS style.
            if (game.isDms()) {
                lastGameBar.get(position)
                        .setBarBackground(com.renvifen.dice.free.R.drawable.stats_horizontal_dms_bar_background);
                lastGameBar.get(position).setBarIcon(com.renvifen.dice.free.R.drawable.stats_icon_dms);
            } else if (game.isSitAndGoGame() || game.isTournament()) {
                    lastGameBar.get(position).setBarBackground(
                            com.renvifen.dice.free.R.drawable.stats_horizontal_tournament_bar_background);
                    lastGameBar.get(position).setBarIcon(com.renvifen.dice.free.R.drawable.stats_icon_tournaments);
            } else {
                lastGameBar.get(position)
                        .setBarBackground(com.renvifen.dice.free.R.drawable.stats_horizontal_pvp_bar_background);
                lastGameBar.get(position).setBarIcon(com.renvifen.dice.free.R.drawable.stats_icon_pvp);
            }
        }
    }
}
