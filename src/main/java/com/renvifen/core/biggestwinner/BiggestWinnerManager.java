/*
 * Keeps Biggest Winner season data in app storage and refreshes it from the server. An unforced
 * update fetches active seasons at most every five minutes. Each successful fetch replaces the
 * stored seasons, starts a prize claim when the server reports pending claims, and posts
 * BiggestWinnerUpdatedEvent. Between fetches, onEventMainThread adds a finished game's season
 * progress locally, using gameEndsSinceLastUpdate and the last update time so no game is counted
 * twice. Claimed result summaries stay in storage until BiggestWinner shows and clears them.
 * Leaderboard requests share one response handler that formats the entries and reports the rank
 * range.
 */
package com.renvifen.core.biggestwinner;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.biggestwinner.api.BiggestWinnerClaimPostRequest;
import com.renvifen.core.biggestwinner.api.BiggestWinnerClaimPostResponse;
import com.renvifen.core.biggestwinner.api.BiggestWinnerLeaderboardGetRequest;
import com.renvifen.core.biggestwinner.api.BiggestWinnerLeaderboardGetResponse;
import com.renvifen.core.biggestwinner.api.BiggestWinnerSeasonsGetRequest;
import com.renvifen.core.biggestwinner.api.BiggestWinnerSeasonsGetResponse;
import com.renvifen.core.biggestwinner.interfaces.BiggestWinnerClaimListener;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Keeps track of the state of Biggest Winner, which includes
 * - Seasons that are currently running and are upcoming
 * - Inprogression score
 * - Prizes won/lost from completed seasons
 * - Last update time.
 *
 * This manager tries to refresh data every now and then, and allows views to visually update when the data is updated.
 *
 * The (current) rules are:
 * - The game must have occurred during a season
 * - The game must have awarded Biggest Winner Progression points
 */
public class BiggestWinnerManager {

    /**
     * Game ids already credited locally since the last successful season fetch; the set is cleared
     * in that fetch's success callback.
     */
    private Set<String> gameEndsSinceLastUpdate;
    /**
     * Shared grouping formatter passed to each leaderboard entry's process call.
     */
    private final static DecimalFormat formatter = new DecimalFormat();
    static {
        formatter.setGroupingUsed(true);
    }

    public BiggestWinnerManager() {
        // This registration is what routes GameUpdatedEvent to onEventMainThread.
        Application.getEventBus().register(this);
        gameEndsSinceLastUpdate = new HashSet<String>();
    }

    public void fetchLeaderboardEntries(String seasonId, LeaderboardType type, long startRank, long endRank, LeaderboardListener listener) {
        // An inverted range fails at once without a request; equal ranks still request a single
        // rank.
        if (endRank < startRank) {
            listener.onFailure();
        } else {
            APIRequest request = new BiggestWinnerLeaderboardGetRequest(seasonId, startRank, endRank, type).toAPIRequest();
            APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
        }
    }

    public void fetchNearbyLeaderboardEntries(String seasonId, LeaderboardType type, LeaderboardListener listener) {
        // Asks for entries around the current user by passing the stored user id instead of a rank
        // range.
        APIRequest request = new BiggestWinnerLeaderboardGetRequest(seasonId, Preferences.getInstance().getUserId(), type).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
    }

    public void claim(final BiggestWinnerClaimListener listener) {
        APIRequest request = new BiggestWinnerClaimPostRequest().toAPIRequest();
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<BiggestWinnerClaimPostResponse>(new TypeToken<APIResponse<BiggestWinnerClaimPostResponse>>(){}){
            @Override
            public void onSuccess(int httpStatus, APIResponse<BiggestWinnerClaimPostResponse> content) {
                // Summaries are passed on as received; on the update path they are filtered and
                // stored by the listener from getClaimListener.
                List<SeasonResultSummary> summaries = content.getData().getSeasonResultSummaries();
                listener.onSuccess(summaries);
            }

            @Override
            public void onFailure(APIResponse<BiggestWinnerClaimPostResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static TypedAsyncHttpResponseHandler getLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<BiggestWinnerLeaderboardGetResponse>(new TypeToken<APIResponse<BiggestWinnerLeaderboardGetResponse>>() {}) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<BiggestWinnerLeaderboardGetResponse> content) {
                BiggestWinnerLeaderboardGetResponse data = content.getData();
                // A response without data is routed to onFailure, so the listener still gets one
                // callback.
                if (data == null) {
                    onFailure(content);
                    return;
                }
                List<LeaderboardEntry> entries = data.getLeaderboard();
                for (LeaderboardEntry entry : entries) {
                    entry.process(formatter);
                }
                // The ranks of the first and last entries bound the returned page, and -1 for both
                // marks an empty page; for example, entries ranked 11 to 20 report start 11 and
                // end 20.
                long start = -1;
                long end = -1;
                if (!entries.isEmpty()) {
                    start = entries.get(0).getRank();
                    end = entries.get(entries.size() - 1).getRank();
                }
                listener.onSuccess(content.getData().getLeaderboard(), start, end, content.getData().getTotalEntries());
            }

            @Override
            public void onFailure(APIResponse<BiggestWinnerLeaderboardGetResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure();
            }
        };
    }

    /**
     * Five minutes in milliseconds, 300000.
     */
    private final static long UPDATE_FREQUENCY = TimeUnit.MINUTES.toMillis(5);
    /**
     * Null until the first fetch is sent; getLastUpdated replaces null with the epoch.
     */
    private Date lastUpdated;

    public void update(boolean force) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping biggest winner fetch without credentials");
        } else if (force || needsUpdate()) {
            update();
            // Stamped when the request is sent, not when it succeeds, so a failed fetch still
            // delays the next unforced fetch by five minutes.
            lastUpdated = new Date();
        }
    }

    private boolean needsUpdate() {
        // Is true at exactly five minutes: a last update at t and now at t+300000 ms give a
        // difference of 300000, which is >= UPDATE_FREQUENCY.
        return lastUpdated == null || (new Date().getTime() - lastUpdated.getTime() >= UPDATE_FREQUENCY);
    }

    private void update() {
        APIRequest request = new BiggestWinnerSeasonsGetRequest().toAPIRequest();
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<BiggestWinnerSeasonsGetResponse>(new TypeToken<APIResponse<BiggestWinnerSeasonsGetResponse>>(){}.getType()) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<BiggestWinnerSeasonsGetResponse> content) {
                // The stored seasons are about to be replaced, which discards progress added
                // locally, so the record of credited games is reset along with it.
                gameEndsSinceLastUpdate.clear();
                if (content.getData().isPendingPrizeClaims()) {
                    // The claim runs asynchronously; the seasons are saved and the update posted
                    // without waiting for it.
                    claim(getClaimListener());
                }
                save(content.getData().getActiveSeasons());
                postUpdated();
            }

            @Override
            public void onFailure(APIResponse<BiggestWinnerSeasonsGetResponse> response) {
                // A failed fetch keeps the stored seasons and posts no event.
                super.onFailure(response);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    private BiggestWinnerClaimListener getClaimListener() {
        return new BiggestWinnerClaimListener() {
            @Override
            public void onSuccess(List<SeasonResultSummary> seasonResultSummaries) {
                saveResultSummaries(seasonResultSummaries);
                postResultsUpdated();
            }

            // A failed claim leaves the stored results untouched.
            @Override
            public void onFailure() {

            }
        };
    }

    private void postResultsUpdated() {
        Application.getEventBus().post(new BiggestWinnerResultsUpdatedEvent());
    }

    private void saveResultSummaries(List<SeasonResultSummary> summaries) {
        for (SeasonResultSummary summary : summaries) {
            // Only summaries with a rank prize or an achieved tier are kept, stored under their
            // season id.
            if (summary.getRankPrize() != null || summary.getTierAchieved() != null) {
                Application.getStorage().put(summary.getSeasonId(), summary);
            }
        }
    }

    public List<SeasonResultSummary> getPendingResults() {
        return Application.getStorage().getAll(SeasonResultSummary.class);
    }

    public void clearPendingResults() {
        Application.getStorage().clearData(SeasonResultSummary.class);
    }

    private void postUpdated() {
        Application.getEventBus().post(new BiggestWinnerUpdatedEvent());
    }

    private void save(List<SeasonAndProgress> seasons) {
        // All stored seasons are removed first, so seasons missing from the response disappear
        // from storage.
        Application.getStorage().clearData(SeasonAndProgress.class);
        for (SeasonAndProgress seasonAndProgress : seasons) {
            save(seasonAndProgress);
        }
    }

    private void save(SeasonAndProgress seasonAndProgress) {
        Application.getStorage().put(seasonAndProgress.getSeason().getSeasonId(), seasonAndProgress);
    }

    public List<SeasonAndProgress> getActiveSeasons() {
        return Application.getStorage().getAll(SeasonAndProgress.class);
    }

    public List<SeasonAndProgress> getCurrentSeasons() {
        return filter(getActiveSeasons(), new Predicate<SeasonAndProgress>() {
            // now is captured once when the predicate is created, so every season is compared
            // against the same instant.
            private Date now = new Date();
            @Override
            public boolean apply(SeasonAndProgress seasonAndProgress) {
                // Both bounds are exclusive, so a season starting or ending exactly now is not
                // current.
                return now.after(seasonAndProgress.getSeason().getStartDate()) && now.before(seasonAndProgress.getSeason().getEndDate());
            }
        });
    }

    public List<SeasonAndProgress> getUpcomingSeasons() {
        return filter(getActiveSeasons(), new Predicate<SeasonAndProgress>() {
            private Date now = new Date();
            @Override
            public boolean apply(SeasonAndProgress seasonAndProgress) {
                // A season whose start equals now is neither current nor upcoming.
                return seasonAndProgress.getSeason().getStartDate().after(now);
            }
        });
    }

    private <T>List<T> filter(List<T> source, Predicate<T> filter) {
        List<T> result = new ArrayList<T>();
        // A null source gives an empty list; the result is always a new list that the caller may
        // sort or change.
        if (source != null) {
            for (T object : source) {
                if (filter.apply(object)) {
                    result.add(object);
                }
            }
        }
        return result;
    }

    public SeasonAndProgress getSeason(String seasonId) {
        return Application.getStorage().get(seasonId, SeasonAndProgress.class);
    }

    public void onEventMainThread(GameUpdatedEvent event) {
        DiceGame game = GameManager.getGame(event.gameId);
        if (game != null) {
            boolean changed = false;
            for (SeasonAndProgress season : getActiveSeasons()) {
                // Credits the game only when it is over, not yet credited since the last fetch,
                // and ended after the last update. It must also have ended, and been accepted (or
                // created, if never accepted), within this season, and it must carry positive
                // progress.
                if (game.isGameOver()
                        && !gameEndsSinceLastUpdate.contains(event.gameId)
                        && getLastUpdated().before(game.getGameOverDate())
                        && season.getSeason().occurredDuringSeason(game.getGameOverDate())
                        && season.getSeason().occurredDuringSeason(game.getAcceptedDate() != null ? game.getAcceptedDate() : game.getCreatedDate())
                        && game.getSeasonProgress() > 0) {
                    // The id is added inside the loop, so once one season credits a game, later
                    // seasons in the same pass skip it.
                    gameEndsSinceLastUpdate.add(event.gameId);
                    incrementProgress(season, game.getSeasonProgress());
                    changed = true;
                }
            }
            // Posts a single update only when some progress changed.
            if (changed) {
                postUpdated();
            }
        }
    }

    private void incrementProgress(SeasonAndProgress season, int progress) {
        season.setSeasonProgress(season.getSeasonProgress() + progress);
        // Saved under the season id, which updates the stored copy that getActiveSeasons reads.
        save(season);
    }

    public Date getLastUpdated() {
        if (lastUpdated == null) {
            // Set lazily to the epoch so date comparisons work before any fetch; needsUpdate then
            // sees a non-null but long-expired value.
            lastUpdated = new Date(0);
        }
        return lastUpdated;
    }

}
