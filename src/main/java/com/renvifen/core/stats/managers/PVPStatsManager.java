/*
 * Fetches and caches head-to-head statistics for a pair of users, then splits them into one Stats
 * object per player. Responses go to in-memory storage under a key built from the two ids in their
 * given order. A cached response is reused unless it is over five minutes old, the last game-over
 * date for the first id other than the current user is later than its fetch time, or a fetch is
 * forced. Every path that ends with usable data posts PVPStatsLoadedEvent. Callers read the cached
 * response with getPvpStatsGetResponse and pass it to convertPvPStatsToIndividualPlayerStats.
 */
package com.renvifen.core.stats.managers;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.stats.api.PVPStatsGetRequest;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.stats.api.models.PVPStatistics;
import com.renvifen.core.stats.api.models.Stats;
import com.renvifen.core.util.Preferences;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PVPStatsManager {
    private static final long FETCH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
    private static PVPStatsManager sInstance;

    private PVPStatsManager() {
    }

    public static PVPStatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PVPStatsManager();
        }
        return sInstance;
    }

    /**
     * Public entry point; it always takes the non-forced path, so the cache rules decide whether a
     * request is sent.
     */
    public void fetchStats(final long[] userIds) {
        fetchStats(userIds, false);
    }

    /**
     * Reads storage only under the ordered key and starts no fetch.
     */
    public PVPStatsGetResponse getPvpStatsGetResponse(long[] userIds) {
        return Application.getStorage().get(getPvPStatsKey(userIds), PVPStatsGetResponse.class);
    }

    private void fetchStats(final long[] userIds, boolean force) {
        // Needs at least two ids; only the first two are used for the request and the key.
        if (userIds.length < 2) {
            return;
        }

        Date now = new Date();

        PVPStatsGetResponse pvpStatsGetResponse = Application.getStorage().get(getPvPStatsKey(userIds), PVPStatsGetResponse.class);

        if (pvpStatsGetResponse == null
                || now.getTime() - pvpStatsGetResponse.getLastFetched().getTime() > FETCH_INTERVAL_MS
                || gameRecentlyEnded(pvpStatsGetResponse, userIds)
                || force) {
            // The request and the storage key both use userIds[0] and userIds[1] in the given
            // order.
            PVPStatsGetRequest pvpStatsGetRequest = new PVPStatsGetRequest(userIds[0], userIds[1]);
            APIAsyncClient.run(pvpStatsGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<PVPStatsGetResponse>(new TypeToken<APIResponse<PVPStatsGetResponse>>() {
            }) {
                @Override
                public void onSuccess(int status, APIResponse<PVPStatsGetResponse> content) {
                    PVPStatsGetResponse response = content.getData();
                    if (response != null) {
                        // Stamping the fetch time here feeds both the age check and
                        // gameRecentlyEnded on later calls.
                        response.setLastFetched(new Date());
                        Application.getStorage().putInMemoryOnly(getPvPStatsKey(userIds), response);
                        onPVPStatsLoaded();
                    }
                }

                @Override
                public void onFailure(APIResponse<PVPStatsGetResponse> response) {
                    // Failure and error run only the base handlers and post no
                    // PVPStatsLoadedEvent, so listeners hear nothing for a failed fetch.
                    super.onFailure(response);
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                }
            });
        } else {
            // On a cache hit the event is posted at once, with no request sent.
            onPVPStatsLoaded();
        }
    }

    /**
     * Joins the first two ids with "v", e.g. {12, 34} gives "12v34". {34, 12} gives a different
     * key, so callers must keep the same order.
     */
    public static String getPvPStatsKey(long[] userIds) {
        return String.valueOf(userIds[0]) + "v" + String.valueOf(userIds[1]);
    }

    /**
     * Returns true only when the first id that is not the current user has a game-over date later
     * than the cached response's lastFetched; if every id is the current user, it returns false.
     */
    private boolean gameRecentlyEnded(final PVPStatsGetResponse pvpStatsGetResponse, long[] userIds) {
        boolean gameRecentlyEnded = false;
        for (long id : userIds) {
            if (id == Preferences.getInstance().getUserId()) {
                continue;
            }

            Date lastGameEndDate = GameManager.getLastGameOverDate(id);
            if (lastGameEndDate != null) {
                if (lastGameEndDate.after(pvpStatsGetResponse.getLastFetched())) {
                    gameRecentlyEnded = true;
                }
            }
            break; //Only the first user other than the current one is checked.
        }
        return gameRecentlyEnded;
    }

    /**
     * Converts the head-to-head stats into one Stats object per player
     * and puts them into cachedStats, keyed by user id.
     */
    public void convertPvPStatsToIndividualPlayerStats(long[] userIds, PVPStatsGetResponse pvpStatsGetResponse, Map<Long, Stats> cachedStats) {
        // Player 0's stats: its wins, the shared game count, and an integer-division average, e.g.
        // a total score of 1250 over 4 games gives 312.
        Stats stats = new Stats();
        stats.setWins(pvpStatsGetResponse.getWins());
        int totalGames = pvpStatsGetResponse.getTotalPlayed();
        stats.setGamesPlayed(totalGames);
        int averageScore = 0;
        // A zero game count leaves the average at 0 instead of dividing by zero.
        if (totalGames > 0) {
            averageScore = pvpStatsGetResponse.getTotalScore() / totalGames;
        }
        stats.setAverageScore(averageScore);
        stats.setHighestScore(pvpStatsGetResponse.getHighScore());
        stats.setLowestScore(pvpStatsGetResponse.getLowScore());

        // Percentages are filled only when category data exists with a non-zero total, otherwise
        // they stay 0; each is times played scaled to 100, e.g. 3 of 8 gives 37.5F.
        if (pvpStatsGetResponse.getRollCategories() != null && pvpStatsGetResponse.getRollCategories().getTotalPlayed() != 0) {
            PVPStatistics statistics = pvpStatsGetResponse.getRollCategories().getStatistics();
            int rollCategoriesTotalPlayed = pvpStatsGetResponse.getRollCategories().getTotalPlayed();
            stats.setUpperBonusesPct(statistics.getUpperBonus().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setThreeOfAKindsPct(statistics.getThreeOfAKind().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setFourOfAKindsPct(statistics.getFourOfAKind().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setFullHousesPct(statistics.getFullHouse().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setSmallStraightsPct(statistics.getSmallStraight().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setLargeStraightsPct(statistics.getLargeStraight().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setYahtzeesPct(statistics.getYahtzee().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
        }
        cachedStats.put(userIds[0], stats);


        // Player 1's stats come from the opponent fields of the same response; its wins are player
        // 0's losses plus forfeits.
        stats = new Stats();
        stats.setWins(pvpStatsGetResponse.getLosses() + pvpStatsGetResponse.getForfeits());
        // Both players share the same game count.
        stats.setGamesPlayed(totalGames);
        averageScore = 0;
        if (totalGames > 0) {
            averageScore = pvpStatsGetResponse.getOpponentTotalScore() / totalGames;
        }
        stats.setAverageScore(averageScore);
        stats.setHighestScore(pvpStatsGetResponse.getOpponentHighScore());
        stats.setLowestScore(pvpStatsGetResponse.getOpponentLowScore());
        if (pvpStatsGetResponse.getOpponentRollCategories() != null && pvpStatsGetResponse.getOpponentRollCategories().getTotalPlayed() != 0) {
            PVPStatistics statistics = pvpStatsGetResponse.getOpponentRollCategories().getStatistics();
            int rollCategoriesTotalPlayed = pvpStatsGetResponse.getOpponentRollCategories().getTotalPlayed();
            stats.setUpperBonusesPct(statistics.getUpperBonus().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setThreeOfAKindsPct(statistics.getThreeOfAKind().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setFourOfAKindsPct(statistics.getFourOfAKind().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setFullHousesPct(statistics.getFullHouse().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setSmallStraightsPct(statistics.getSmallStraight().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setLargeStraightsPct(statistics.getLargeStraight().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
            stats.setYahtzeesPct(statistics.getYahtzee().getTimesPlayed() * 100F / rollCategoriesTotalPlayed);
        }
        cachedStats.put(userIds[1], stats);
    }

    private void onPVPStatsLoaded() {
        Application.getEventBus().post(new PVPStatsLoadedEvent());
    }

    public static class PVPStatsLoadedEvent {
    }
}
