/*
 * Fills the head-to-head stats screen that compares two users, with index 0 on the left and index
 * 1 on the right. After inflation it caches its child rows and builds date, month and
 * grouped-number formatters. setDetails then fills every part: per-user Stats drive the wins,
 * average and highest score bars, and the response's closest game and biggest blowout drive two
 * more bars titled with their month. The streak, close-game percentage, games played and highest
 * combined score fill info items, and finally the header and hands-per-game children receive the
 * same data.
 */
package com.renvifen.core.stats.ui.views.pvpstats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.stats.api.models.PVPBiggestBlowout;
import com.renvifen.core.stats.api.models.PVPCloseGames;
import com.renvifen.core.stats.api.models.PVPClosestGame;
import com.renvifen.core.stats.api.models.Stats;
import com.renvifen.core.stats.ui.views.stats.StatsInfoItem;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * View class used for displaying the Stats View when looking at another player
 */
public class PVPStatsView extends LinearLayout {
    private PVPStatsWholeBarsItem winsBar;
    private PVPStatsWholeBarsItem averageScoreBar;
    private PVPStatsWholeBarsItem highestScoreBar;
    private PVPStatsWholeBarsItem closestGameBar;
    private PVPStatsWholeBarsItem biggestBlowoutBar;

    private StatsInfoItem statsCurrentStreak;
    private StatsInfoItem statsCloseGames;
    private StatsInfoItem statsLifetimeGames;
    private StatsInfoItem statsHighestCombined;

    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat monthFormatter;
    private NumberFormat formatter;

    public PVPStatsView(Context context) {
        super(context);
    }

    public PVPStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PVPStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        initialize();
    }

    private void initialize() {
        if (!isInEditMode()) {
            winsBar = (PVPStatsWholeBarsItem) findViewById(R.id.wins);
            averageScoreBar = (PVPStatsWholeBarsItem) findViewById(R.id.averageScore);
            highestScoreBar = (PVPStatsWholeBarsItem) findViewById(R.id.highestScore);
            closestGameBar = (PVPStatsWholeBarsItem) findViewById(R.id.closestGame);
            biggestBlowoutBar = (PVPStatsWholeBarsItem) findViewById(R.id.biggestBlowout);

            statsCurrentStreak = (StatsInfoItem) findViewById(R.id.stats_current_streak);
            statsCloseGames = (StatsInfoItem) findViewById(R.id.stats_close_games);
            statsLifetimeGames = (StatsInfoItem) findViewById(R.id.stats_lifetime_games);
            statsHighestCombined = (StatsInfoItem) findViewById(R.id.stats_highest_combined);

            // Both date formatters take the configuration locale as it is at inflation time, so
            // month names follow that locale.
            dateFormatter = new SimpleDateFormat("MMMM dd, hh:mm a", getResources().getConfiguration().locale);
            monthFormatter = new SimpleDateFormat("MMMM", getResources().getConfiguration().locale);
            // Grouping is switched on so that large counts are shown with separators, for example
            // 12345 as "12,345" in an English locale.
            formatter = new DecimalFormat();
            formatter.setGroupingUsed(true);
        }
    }

    /**
     * Precondition: onFinishInflate has already run. users has at most two entries, because the
     * per-side arrays have length 2 and a third index throws. The response must be non-null,
     * because its getters are called directly.
     */
    public void setDetails(User[] users, boolean fromMainMenu, PVPStatsGetResponse pvpStatsGetResponse, Map<Long, Stats> userStats) {
        updateHeadToHeadStatsBars(users, pvpStatsGetResponse, userStats);
        updateHeadToHeadStatsItems(users, pvpStatsGetResponse);

        // The header and hands-per-game views are looked up on every call rather than cached in
        // fields.
        PVPStatsViewHeader pvpStatsHeader = (PVPStatsViewHeader) findViewById(R.id.pvpStatsViewHeader);
        pvpStatsHeader.setDetails(users, fromMainMenu, pvpStatsGetResponse);

        PVPStatsViewHandsPerGame handsPerGame = (PVPStatsViewHandsPerGame) findViewById(R.id.pvpStatsViewHandsPerGame);
        handsPerGame.setDetails(users, pvpStatsGetResponse, userStats);
    }

    private void updateHeadToHeadStatsBars(User[] users, PVPStatsGetResponse pvpStatsGetResponse, Map<Long, Stats> userStats) {
        int[] winsArray = new int[2];
        int[] highestScoreArray = new int[2];
        int[] lowestScoreArray = new int[2];
        int[] averageScoreArray = new int[2];

        // If users has fewer than two entries, the missing side keeps zeros.
        for (int i = 0; i < users.length; i++) {
            Stats stats = null;

            if (users[i] != null) {
                stats = userStats.get(users[i].getUserId());
            }

            // If a user is null or has no entry in userStats, a fresh Stats is used instead, so
            // the getters below never run on null.
            if (stats == null) {
                stats = new Stats();
            }

            winsArray[i] = stats.getWins();
            highestScoreArray[i] = stats.getHighestScore();
            lowestScoreArray[i] = stats.getLowestScore();
            averageScoreArray[i] = stats.getAverageScore();
        }

        winsBar.setTitle(Res.capsString(R.string.wins, FontViewUtils.CAPS_LOWER));
        // Each side gets its share of the pair. For example, wins of 3 and 1 give left 75 and
        // right 25. "%01d" prints the plain integer.
        winsBar.setLeftValue(getBarWidthFromStats(winsArray[0], winsArray[1]));
        winsBar.setRightValue(getBarWidthFromStats(winsArray[1], winsArray[0]));
        winsBar.setLeftText(String.format("%01d", winsArray[0]));
        winsBar.setRightText(String.format("%01d", winsArray[1]));

        averageScoreBar.setTitle(Res.capsString(R.string.average_score, FontViewUtils.CAPS_LOWER));
        averageScoreBar.setLeftValue(getBarWidthFromStats(averageScoreArray[0], averageScoreArray[1]));
        averageScoreBar.setRightValue(getBarWidthFromStats(averageScoreArray[1], averageScoreArray[0]));
        averageScoreBar.setLeftText(String.format("%01d", averageScoreArray[0]));
        averageScoreBar.setRightText(String.format("%01d", averageScoreArray[1]));

        highestScoreBar.setTitle(Res.capsString(R.string.highest_score, FontViewUtils.CAPS_LOWER));
        highestScoreBar.setLeftValue(getBarWidthFromStats(highestScoreArray[0], highestScoreArray[1]));
        highestScoreBar.setRightValue(getBarWidthFromStats(highestScoreArray[1], highestScoreArray[0]));
        highestScoreBar.setLeftText(String.format("%01d", highestScoreArray[0]));
        highestScoreBar.setRightText(String.format("%01d", highestScoreArray[1]));

        int[] closestScore = new int[2];
        int[] blowoutScore = new int[2];

        // Without a closest game, both scores stay 0. The bars then split 50/50 and the labels
        // read "0".
        PVPClosestGame closestGame = pvpStatsGetResponse.getClosestGame();
        if (closestGame != null) {
            closestScore[0] = closestGame.getScore();
            closestScore[1] = closestGame.getOpponentScore();
        }

        PVPBiggestBlowout biggestBlowout = pvpStatsGetResponse.getBiggestBlowout();
        if (biggestBlowout != null) {
            blowoutScore[0] = biggestBlowout.getScore();
            blowoutScore[1] = biggestBlowout.getOpponentScore();
        }

        // The "month" placeholder is filled from the game's creation date, or with an empty string
        // when there is no game.
        closestGameBar.setTitle(Res.phrase(R.string.stats_closest_game)
                .put("month", closestGame != null ? FontViewUtils.capitalizeCharSequence(monthFormatter.format(closestGame.getCreationDate()), FontViewUtils.CAPS_LOWER) : "")
                .format().toString());
        // Even an empty date string makes the date view visible, because setDate always shows it.
        closestGameBar.setDate(closestGame != null ? FontViewUtils.capitalizeCharSequence(dateFormatter.format(closestGame.getCreationDate()), FontViewUtils.CAPS_LOWER).toString() : "");
        closestGameBar.setLeftValue(getBarWidthFromStats(closestScore[0], closestScore[1]));
        closestGameBar.setRightValue(getBarWidthFromStats(closestScore[1], closestScore[0]));
        closestGameBar.setLeftText(String.format("%01d", closestScore[0]));
        closestGameBar.setRightText(String.format("%01d", closestScore[1]));

        biggestBlowoutBar.setTitle(Res.phrase(R.string.stats_biggest_blowout)
                .put("month", biggestBlowout != null ? FontViewUtils.capitalizeCharSequence(monthFormatter.format(biggestBlowout.getCreationDate()), FontViewUtils.CAPS_LOWER) : "")
                .format().toString());
        biggestBlowoutBar.setDate(biggestBlowout != null ? FontViewUtils.capitalizeCharSequence(dateFormatter.format(biggestBlowout.getCreationDate()), FontViewUtils.CAPS_LOWER).toString() : "");
        biggestBlowoutBar.setLeftValue(getBarWidthFromStats(blowoutScore[0], blowoutScore[1]));
        biggestBlowoutBar.setRightValue(getBarWidthFromStats(blowoutScore[1], blowoutScore[0]));
        biggestBlowoutBar.setLeftText(String.format("%01d", blowoutScore[0]));
        biggestBlowoutBar.setRightText(String.format("%01d", blowoutScore[1]));
    }

    /**
     * Returns the first value's percentage share, truncated toward zero. Equal values, including 0
     * and 0, give 50. For 2 versus 1, 200/3 = 66.67 gives 66, and the reverse gives 33, so the two
     * widths can sum to 99. A sum of zero with unequal values, such as -1 and 1, gives 0.
     */
    public int getBarWidthFromStats(int myVal, int opponentVal) {
        int width = 0;

        if (myVal == opponentVal) {
            width = 50;
        } else if (myVal + opponentVal != 0) {
            // The 100.0F factor makes the division floating point. With integer division, 2/3
            // would become 0 before scaling.
            width = (int) (100.0F * myVal / (myVal + opponentVal));
        }

        return width;
    }

    private void updateHeadToHeadStatsItems(User[] users, PVPStatsGetResponse pvpStatsGetResponse) {
        statsCurrentStreak.setStatsTitle(Res.getString(R.string.stats_current_streak));

        // The frame for each present user is stored at that user's index. An absent user leaves
        // null at its index.
        VanityItem[] vanityFrames = new VanityItem[2];
        for (int i = 0; i < users.length; i++) {
            User user = users[i];

            if (user != null) {
                vanityFrames[i] = VanityItemManager.getInstance().getEquippedVanityItemForUser(user, VanityDomain.VanityFrames);
            }
        }

        // The sign of the streak chooses the holder. Positive shows users[0], and negative shows
        // users[1] with the absolute value, so -4 shows 4 beside users[1]. Zero shows 0 beside
        // users[0].
        if (pvpStatsGetResponse.getWinLossStreak() > 0) {
            setFieldToFormattedNumber(statsCurrentStreak, pvpStatsGetResponse.getWinLossStreak());

            statsCurrentStreak.setStatsImage(users[0], vanityFrames[0]);
        } else if (pvpStatsGetResponse.getWinLossStreak() < 0) {
            setFieldToFormattedNumber(statsCurrentStreak, Math.abs(pvpStatsGetResponse.getWinLossStreak()));

            statsCurrentStreak.setStatsImage(users[1], vanityFrames[1]);
        } else {
            setFieldToFormattedNumber(statsCurrentStreak, pvpStatsGetResponse.getWinLossStreak());
            statsCurrentStreak.setStatsImage(users[0], vanityFrames[0]);
        }

        statsCloseGames.setStatsTitle(Res.getString(R.string.stats_close_games));

        float percent = 0;
        PVPCloseGames closeGames = pvpStatsGetResponse.getCloseGames();

        // Guarding against a total of zero avoids dividing by zero. For example, 3 close games out
        // of 12 gives 25.0, shown as "25%". "%.0f" rounds to whole percent.
        if (closeGames != null && closeGames.getTotalPlayed() != 0) {
            percent = 100.0F * closeGames.getCount() / closeGames.getTotalPlayed();
        }

        statsCloseGames.setStatsLabel(String.format("%.0f%%", percent));

        // Math.abs shows any negative total as a positive count.
        setFieldToFormattedNumber(statsLifetimeGames, Math.abs(pvpStatsGetResponse.getTotalPlayed()));
        statsLifetimeGames.setStatsTitle(Res.getString(R.string.stats_games_played));

        setFieldToFormattedNumber(statsHighestCombined, Math.abs(pvpStatsGetResponse.getHighCombinedScore()));
        statsHighestCombined.setStatsTitle(Res.getString(R.string.stats_highest_combined));
    }

    /**
     * Taking a double lets int and long values widen into one formatter call. Whole numbers are
     * printed without a decimal part.
     */
    private void setFieldToFormattedNumber(StatsInfoItem field, double amount) {
        field.setStatsLabel(formatter.format(amount));
    }
}
