/*
 * Static entry point for Biggest Winner features, delegating to one lazily created
 * BiggestWinnerManager. Leaderboard fetches, updates and single-season lookups pass straight
 * through. The choice of current and next season, the intro screen and the results dialog are
 * decided here. The intro is gated by a LimitedEvent key, an install age of 24 hours and a running
 * season. Results are shown whenever the manager holds pending summaries, and those summaries are
 * cleared right after they are shown.
 */
package com.renvifen.core.biggestwinner;

import android.support.v4.app.FragmentManager;

import com.renvifen.core.Application;
import com.renvifen.core.biggestwinner.fragments.BiggestWinnerResultsFragment;
import com.renvifen.core.biggestwinner.fragments.intro.BiggestWinnerIntroFragment;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.util.LimitedEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BiggestWinner {

    /**
     * Created on first use by getManager; its constructor registers it on the event bus, so
     * creating it also starts game-event handling.
     */
    private static BiggestWinnerManager manager;
    /**
     * Key under which LimitedEvent records that the intro was shown; it is the class name joined
     * directly with the suffix.
     */
    private final static String EDUCATION = BiggestWinner.class.getName() + "education_shown";

    private static BiggestWinnerManager getManager() {
        if (manager == null) {
            manager = new BiggestWinnerManager();
        }
        return manager;
    }

    public static void fetchLeaderboardEntries(String seasonId, LeaderboardType type, long startRank, long endRank, LeaderboardListener listener) {
        getManager().fetchLeaderboardEntries(seasonId, type, startRank, endRank, listener);
    }

    public static void fetchNearbyLeaderboardEntries(String seasonId, LeaderboardType type, LeaderboardListener aroundUserListener) {
        getManager().fetchNearbyLeaderboardEntries(seasonId, type, aroundUserListener);
    }

    public static SeasonAndProgress getCurrentSeason() {
        List<SeasonAndProgress> seasons = getManager().getCurrentSeasons();
        // Takes the first current season in the order the manager returns, with no further
        // ordering applied here; null when none is running.
        return seasons.isEmpty() ? null : seasons.get(0);
    }

    public static SeasonAndProgress getNextSeason() {
        List<SeasonAndProgress> seasons = getManager().getUpcomingSeasons();
        // Sorts by start date so the soonest upcoming season comes first; the manager's filter
        // returns a newly built list, so this sort does not reorder storage.
        Collections.sort(seasons, new Comparator<SeasonAndProgress>() {
            @Override
            public int compare(SeasonAndProgress o1, SeasonAndProgress o2) {
                return o1.getSeason().getStartDate().compareTo(o2.getSeason().getStartDate());
            }
        });
        return seasons.isEmpty() ? null : seasons.get(0);
    }

    public static boolean showEducationIfShould(FragmentManager fragmentManager) {
        // The checks short-circuit in order, so getCurrentSeason is consulted only when the event
        // has not occurred and the install is old enough.
        if (!LimitedEvent.hasOccurred(EDUCATION)
            && Application.sinceInstalled(24, TimeUnit.HOURS)
            && getCurrentSeason() != null) {
            showEducation(fragmentManager);
            // Recorded after showing, so this method does not offer the intro again.
            LimitedEvent.occur(EDUCATION);
            return true;
        }
        return false;
    }

    public static void showEducation(FragmentManager fragmentManager) {
        new BiggestWinnerIntroFragment().show(fragmentManager, BiggestWinnerIntroFragment.TAG);
    }

    public static void update(boolean force) {
        getManager().update(force);
    }

    public static CharSequence getPrizeSequence(List<Prize> prizes, CharSequence separator, Map<CommodityKey, Integer> textColorMap, Map<CommodityKey, Integer> iconColorMap) {
        // Sorts the caller's list in place by Prize's natural order before the text is built.
        Collections.sort(prizes);
        return CommodityIconHelper.getCommoditySequence(separator, prizes, textColorMap, iconColorMap);
    }

    public static SeasonAndProgress getSeason(String seasonId) {
        return getManager().getSeason(seasonId);
    }

    public static boolean showResultsIfShould(FragmentManager fragmentManager) {
        List<SeasonResultSummary> summaries = getManager().getPendingResults();
        if (!summaries.isEmpty()) {
            showResults(summaries, fragmentManager);
            // Pending summaries are cleared once handed to the fragment, so the same results are
            // not shown a second time.
            getManager().clearPendingResults();
            return true;
        }
        return false;
    }

    private static void showResults(List<SeasonResultSummary> summaries, FragmentManager fragmentManager) {
        new BiggestWinnerResultsFragment().show(summaries, fragmentManager, BiggestWinnerResultsFragment.TAG);
    }
}
