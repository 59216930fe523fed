/*
 * Keeps the ranked play seasons in a single shared instance, loaded first from local storage and
 * refreshed from the server at most once an hour unless forced. A successful refresh replaces the
 * in-memory list and the stored copies, checks whether the device user moved up a tier, and posts
 * a seasons-updated event. It also sends leaderboard page and around-user requests and passes
 * their results to a listener. After each finished ranked game it updates the active season's
 * rank. The ranked play setting gates every season lookup, so all of them come back empty or null
 * while ranked play is disabled.
 */
package com.renvifen.core.rankedplay;

import android.support.v4.app.FragmentManager;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.api.LeaderboardGetResponse;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.rankedplay.api.RankedLeaderboardGetRequest;
import com.renvifen.core.rankedplay.api.SeasonsGetRequest;
import com.renvifen.core.rankedplay.api.SeasonsGetResponse;
import com.renvifen.core.rankedplay.fragments.RankedPlayTutorialTabbedFragment;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RankedPlayManager {

    private static RankedPlayManager instance;
    /**
     * One hour in milliseconds, the age after which update() refetches seasons.
     */
    private static final long MAX_CACHE_AGE = TimeUnit.HOURS.toMillis(1);

    private final List<SeasonWrapper> seasons = new ArrayList<>();
  /**
   * Set when a refresh finds a higher tier than before; it stays set until something outside this
   * class clears it through setQueuedTierUp(false).
   */
  private boolean queuedTierUp = false;

    /**
     * A season counts as active only while ranked play is enabled and the current time lies
     * between its start and end dates.
     */
    private static final Predicate<SeasonWrapper> ACTIVE_SEASON_PREDICATE = new Predicate<SeasonWrapper>() {
        @Override
        public boolean apply(SeasonWrapper season) {
            final long now = System.currentTimeMillis();
            return RankedPlayManager.enabled() && (Utils.dateBefore(season.getSeason().getStartDate(), now) && Utils.dateAfter(season.getSeason().getEndDate(), now));
        }
    };

    public static final Predicate<DiceGame> RANKED_GAME_PREDICATE = new Predicate<DiceGame>() {
        @Override public boolean apply(DiceGame diceGame) {
            return diceGame != null && diceGame.isRanked();
        }
    };

    /**
     * Matches games that are ranked and not yet over; getActiveGameCount uses it.
     */
    public static final Predicate<DiceGame> RANKED_ACTIVE_GAME_PREDICATE = FP.conjunctionPredicate(RANKED_GAME_PREDICATE, new Predicate<DiceGame>() {
        @Override public boolean apply(DiceGame diceGame) {
            return diceGame != null && !diceGame.isGameOver();
        }
    });

    /**
     * Seeds the list from stored seasons so lookups work before the first fetch completes.
     */
    private RankedPlayManager() {
        seasons.addAll(Application.getStorage().getAll(SeasonWrapper.class));
    }

    public static RankedPlayManager getInstance() {
        if(instance == null) {
            instance = new RankedPlayManager();
        }
        return instance;
    }

    public List<SeasonWrapper> getSeasons() {
        // When enabled this returns the manager's own list, not a copy, so callers see later
        // refreshes and any changes they make reach the manager.
        return enabled() ? seasons : Collections.<SeasonWrapper>emptyList();
    }

    public SeasonWrapper getActiveSeason() {
        return FP.find(ACTIVE_SEASON_PREDICATE, getSeasons());
    }

    /**
     * Compares the key with equals on the season's key, so a null seasonId simply finds nothing.
     */
    public SeasonWrapper getSeason(String seasonId) {
        if (enabled()){
            for (SeasonWrapper season : getSeasons()) {
                if (season.getSeason().getSeasonKey().equals(seasonId)) {
                    return season;
                }
            }
        }
        return null;
    }

    /**
     * Set only when a fetch succeeds, so after a failed fetch the next update() tries again.
     */
    private Date lastUpdate;
    public void update(boolean forceUpdate) {
        // Example: last success at 10:00 and a call at 11:01 gives now minus one hour = 10:01,
        // which is later than 10:00, so it fetches; at 10:59 it does not.
        if (forceUpdate ||
                lastUpdate == null ||
                System.currentTimeMillis() - MAX_CACHE_AGE > lastUpdate.getTime()) {
            fetch();
        }
    }

    private void fetch() {
        if (Preferences.haveCredentials() && enabled()) {
            final APIRequest request = new SeasonsGetRequest().toAPIRequest();
            APIAsyncClient.run(request, new SeasonsResponseHandler() {
                @Override
                public void onSuccess(int httpStatus, APIResponse<SeasonsGetResponse> content) {
                    lastUpdate = new Date();
                    // Taken before the list is cleared so the tier check compares the rank from
                    // before this refresh with the new one.
                    SeasonWrapper oldActiveSeason = getActiveSeason();
                    seasons.clear();
                    seasons.addAll(content.getData().getActiveSeasons());
                    // Old stored seasons are removed first so seasons the server no longer returns
                    // are not reloaded by the constructor later; each new one is stored under its
                    // season key.
                    Application.getStorage().clearData(SeasonWrapper.class);
                    for (SeasonWrapper seasonWrapper : seasons) {
                        Application.getStorage().put(seasonWrapper.getSeason().getSeasonKey(), seasonWrapper);
                    }
                    checkDeviceUserTierUp(oldActiveSeason);
                    // Posted last, once the list, storage and queued tier-up flag all reflect the
                    // new data.
                    Application.getEventBus().post(new RankedPlaySeasonsUpdatedEvent());
                }
            });
        } else {
            Timber.d("Skipping ranked play fetch without credentials");
        }
    }

    /**
     * start and end are inclusive ranks; the request turns them into a start and a page size.
     */
    public void fetchLeaderboardEntries(String seasonKey,
                                        LeaderboardType leaderboardType,
                                        long start,
                                        long end,
                                        LeaderboardListener listener) {

        RankedLeaderboardGetRequest request =
                new RankedLeaderboardGetRequest(seasonKey, start, end, leaderboardType);
        APIAsyncClient.run(request.toAPIRequest(), getLeaderboardEntriesHandler(listener));
    }

    public void fetchNearbyLeaderboardEntries(String seasonKey,
                                              LeaderboardType leaderboardType,
                                              LeaderboardListener listener) {
        RankedLeaderboardGetRequest request =
                new RankedLeaderboardGetRequest(seasonKey, Preferences.getInstance().getUserId(), leaderboardType);
        APIAsyncClient.run(request.toAPIRequest(), getLeaderboardEntriesHandler(listener));
    }

    private TypedAsyncHttpResponseHandler<LeaderboardGetResponse> getLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<LeaderboardGetResponse>(
                new TypeToken<APIResponse<LeaderboardGetResponse>>() {
                }) {

            @Override
            public void onSuccess(int status, APIResponse<LeaderboardGetResponse> content) {

                LeaderboardGetResponse response = content.getData();
                // A response without data is handled like a failure, so the listener gets
                // onFailure rather than a null list.
                if (response == null) {
                    onFailure(content);
                    return;
                }
                List<LeaderboardEntry> entries = response.getLeaderboard();
                for (LeaderboardEntry entry : entries) {
                    // Every entry is formatted with the one shared grouping formatter.
                    entry.process(getFormatter());
                }
                long start = -1;
                long end = -1;
                // Start and end are the first and last entries' ranks, for example 11 and 20 for a
                // page of ten; both stay -1 when the page is empty.
                if (!entries.isEmpty()) {
                    start = entries.get(0).getRank();
                    end = entries.get(entries.size() - 1).getRank();
                }
                listener.onSuccess(content.getData().getLeaderboard(), start, end, content.getData().getTotalEntries());
            }

            @Override
            public void onFailure(APIResponse<LeaderboardGetResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure();
            }
        };
    }

    private DecimalFormat formatter;

    /**
     * Created on first use and reused for every later leaderboard response.
     */
    private DecimalFormat getFormatter() {
        if (null == formatter) {
            formatter = new DecimalFormat();
            formatter.setGroupingUsed(true);
        }
        return formatter;
    }

    /**
     * Only a finished ranked game changes anything, and only when there is an active season with
     * player data. The rank is edited in memory; nothing here writes it to storage.
     */
    public void onTurnPosted(DiceGame game) {
        if (game.isRanked() && game.isGameOver()) {
            SeasonWrapper season = getActiveSeason();
            if (null != season && null != season.getPlayer()) {
                Rank rank = season.getPlayer().getRank();
                // A win adds one to wins and to the master win streak; any other result resets the
                // streak to 0.
                if (game.getWinningPlayerId() == Preferences.getInstance().getUserId())
                {
                    rank.setWins(rank.getWins() + 1);
                    rank.setMasterWinStreak(rank.getMasterWinStreak() + 1);
                } else {
                    rank.setMasterWinStreak(0);
                }
                // If the season reports the rank has just arrived, the streak is reset even after
                // a win.
                if (season.getSeason().justArrived(rank)) {
                    rank.setMasterWinStreak(0);
                }
                season.getPlayer().adjustWithNewScore(game.getDevicePlayer().getScore());
            }
        }
    }

    /**
     * Both the old and new active seasons need player data; otherwise no tier-up is queued. Only
     * the first element of each tier-and-level result is compared, and only a rise queues the
     * flag, so a drop or an equal value leaves it as it was.
     */
    private void checkDeviceUserTierUp(SeasonWrapper oldActiveSeason) {
        SeasonWrapper newActiveSeason = getActiveSeason();
        if (null != oldActiveSeason && null != oldActiveSeason.getPlayer() && null != newActiveSeason && null != newActiveSeason.getPlayer()) {
            int[] oldTierAndLevel = oldActiveSeason.getSeason().getTierAndLevel(oldActiveSeason.getPlayer().getRank());
            int[] newTierAndLevel = newActiveSeason.getSeason().getTierAndLevel(newActiveSeason.getPlayer().getRank());
            if (oldTierAndLevel[0] < newTierAndLevel[0]) {
                setQueuedTierUp(true);
            }
        }
    }

    public boolean getQueuedTierUp() {
        return queuedTierUp;
    }

    public void setQueuedTierUp(boolean queuedTierUp) {
        this.queuedTierUp = queuedTierUp;
    }

    public int getActiveGameCount() {
        List<DiceGame> activeGames = FP.filter(RANKED_ACTIVE_GAME_PREDICATE, GameManager.getGames());
        return activeGames.size();
    }

    public static boolean enabled() {
        // Read on each call, so a change to the setting takes effect at once for every season
        // lookup.
        return Settings.getMutableBoolean(R.bool.ranked_play_enabled);
    }

    /**
     * Shows the ranked play tutorial pages as a dialog in the given fragment manager.
     */
    public void startRankedPlayTutorial(FragmentManager fragmentManager) {
        new RankedPlayTutorialTabbedFragment().show(fragmentManager, RankedPlayTutorialTabbedFragment.TAG);
    }

    /**
     * Posted on the application event bus after each successful season refresh.
     */
    public static class RankedPlaySeasonsUpdatedEvent { }

    /**
     * Shares one static type token for parsing season responses; the fetch overrides only
     * onSuccess, so failures fall to the base handler's behaviour.
     */
    private static class SeasonsResponseHandler extends TypedAsyncHttpResponseHandler<SeasonsGetResponse> {
        private final static TypeToken<APIResponse<SeasonsGetResponse>> TOKEN =
                new TypeToken<APIResponse<SeasonsGetResponse>>() {};

        private SeasonsResponseHandler() {
            super(TOKEN);
        }

    }

}
