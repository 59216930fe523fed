/*
 * Keeps one shared manager that holds Dice Master towers, seasons and defeated masters, and
 * refreshes them from the server through asynchronous API calls. On first access it rebuilds tower
 * controllers from local storage, then requests fresh towers and seasons, and registers on the
 * event bus so environment or account switches force a refresh. A successful tower fetch replaces
 * the in-memory controller map, the entry list and the stored controllers together, records the
 * server clock offset, and posts a DMSChangedEvent per tower once that tower's game loads or
 * fails. Seasons live only in memory, keyed by season key, while defeated masters go to storage
 * and are read back sorted.
 */
package com.renvifen.core.dicemaster;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.dicemaster.api.models.DefeatedMaster;
import com.renvifen.core.dicemaster.api.models.DmsSeasonDto;
import com.renvifen.core.dicemaster.api.models.MasterChallenge;
import com.renvifen.core.dicemaster.api.models.MasterChallengeStatus;
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerInfoDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.api.requests.DefeatedMastersGetRequest;
import com.renvifen.core.dicemaster.api.requests.DefeatedMastersGetResponse;
import com.renvifen.core.dicemaster.api.requests.DmsSeasonLeaderboardsGetRequest;
import com.renvifen.core.dicemaster.api.requests.DmsSeasonLeaderboardsGetResponse;
import com.renvifen.core.dicemaster.api.requests.DmsSeasonsGetRequest;
import com.renvifen.core.dicemaster.api.requests.DmsSeasonsGetResponse;
import com.renvifen.core.dicemaster.api.requests.TowersRequest;
import com.renvifen.core.dicemaster.api.requests.TowersResponse;
import com.renvifen.core.dicemaster.fragments.EventDiceMasterTutorialTabbedFragment;
import com.renvifen.core.dicemaster.util.DmsGameListEntry;
import com.renvifen.core.dicemaster.util.DmsSeasonUpdatedEvent;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.notification.LocalNotificationController;
import com.renvifen.core.util.EnvironmentSwitchEvent;
import com.renvifen.core.util.Host;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DiceMasterManager {


    /**
     * Created lazily by getInstance and kept in a static field, so every caller shares the same
     * towers, entries and seasons.
     */
    private static DiceMasterManager sInstance;
    /**
     * LimitedEvent key; the class-name prefix keeps it apart from keys made elsewhere.
     */
    private static final String POST_REWIND_PROMPT = DiceMasterManager.class.getName() + "post_rewind_prompt_shown";

    public static final String FIRST_WIN_PROMPT = DiceMasterManager.class.getName() + "first_win_prompt_shown";
    /**
     * Prefix only; getUnlockMomentKey appends the tower id and tier index.
     */
    public static final String DMS_UNLOCK_MOMENT_SHOWN = DiceMasterManager.class.getName() + "unlock_moment_shown_";

    /**
     * Tower data older than one hour counts as stale in hasCacheExpired, so a non-forced fetch
     * goes back to the server.
     */
    private static final long MAX_CACHE_AGE = TimeUnit.HOURS.toMillis(1);
    /**
     * Three hours on the production host and four minutes on any other; it is evaluated once when
     * the class loads, so a later host switch does not change it.
     */
    public static final long WARNING_TIME_OFFSET = Preferences.getHost() == Host.PROD
        ? TimeUnit.HOURS.toMillis(3)
        : TimeUnit.MINUTES.toMillis(4);


    /**
     * Server time minus device time in milliseconds, taken on each successful tower fetch; it
     * stays 0 until then. Example: server 12:00:05 and device 12:00:00 give 5000.
     */
    private static long serverTimeOffset = 0L;

    /**
     * Orders entries by their tower's game end time; how nulls sort is left to
     * Utils.nullableCompare with the false flag.
     */
    private static final Comparator<? super DmsGameListEntry> TIMEOUT_COMPARATOR = new Comparator<DmsGameListEntry>() {
        @Override
        public int compare(DmsGameListEntry lhs, DmsGameListEntry rhs) {
            return Utils.nullableCompare(lhs.getTowerController().getTowerStatus().getGameEndTime(),
                                         rhs.getTowerController().getTowerStatus().getGameEndTime(), false);
        }
    };


    /**
     * Orders entries by their tower's start date, with nulls handled the same way as in
     * TIMEOUT_COMPARATOR.
     */
    private static final Comparator<? super DmsGameListEntry> TOWER_AGE_COMPARATOR = new Comparator<DmsGameListEntry>() {
        @Override
        public int compare(DmsGameListEntry lhs, DmsGameListEntry rhs) {
            return Utils.nullableCompare(lhs.getTowerController().getTowerDto().getStartDate(),
                                         rhs.getTowerController().getTowerDto().getStartDate(), false);
        }
    };
    private static final Comparator<? super DmsGameListEntry> CONTEXTUALLY_APPROPRIATE_COMPARATOR = new Comparator<DmsGameListEntry>() {

        @Override
        public int compare(DmsGameListEntry lhs, DmsGameListEntry rhs) {
            // compares first by game end time, then by tower start date
            return Utils.multiDimensionalCompare(lhs, rhs, TIMEOUT_COMPARATOR, TOWER_AGE_COMPARATOR);
        }
    };
    /**
     * Uses the device clock without applying serverTimeOffset; the season is active when the
     * current time lies after its start date and before its end date.
     */
    private static final Predicate<DmsSeasonDto> ACTIVE_SEASON_PREDICATE = new Predicate<DmsSeasonDto>() {
        @Override
        public boolean apply(DmsSeasonDto season) {
            long currentTimeMillis = System.currentTimeMillis();

            return Utils.dateBefore(season.getSeason().getStartDate(), currentTimeMillis)
                   && Utils.dateAfter(season.getSeason().getEndDate(), currentTimeMillis);
        }
    };


    /**
     * Stays 0 until the first successful tower fetch, so hasCacheExpired reports expired before
     * that.
     */
    private long lastFetchTime = 0;
    /**
     * Keyed by tower id; rebuilt together with entries on each successful fetch, so both hold the
     * same controllers.
     */
    private Map<String, TowerController> towerControllers = new ArrayMap<>();
    /**
     * update() clears this before refetching, so getDMSEntries returns nothing until the next
     * successful tower fetch refills it.
     */
    private List<DmsGameListEntry> entries = new ArrayList<>();
    /**
     * Filled only by fetchSeasons and cleared on every successful seasons response, even an empty
     * one.
     */
    private Map<String, DmsSeasonDto> seasons = new HashMap<>();
    /**
     * One instance handed to every TowerController, so all tower notifications go through it.
     */
    public final LocalNotificationController controller = new LocalNotificationController();

    /**
     * Restores controllers saved by earlier fetches so towers are available before the network
     * replies, passing each one the shared notification controller and its own stored status
     * again.
     */
    private DiceMasterManager() {
        for (TowerController controller : Application.getStorage().getAll(TowerController.class)) {
            controller.setLocalNotificationController(getNotificationController());
            controller.setStatus(controller.getTowerStatus());
            towerControllers.put(controller.getTowerDto().getId(), controller);
            entries.add(new DmsGameListEntry(controller));
        }
        MasterGameManager.clearOldGames();
        // Non-forced, but lastFetchTime is still 0, so the cache counts as expired and the request
        // goes out whenever credentials exist.
        fetchTowers();
        fetchSeasons();
        // Lets the onEvent methods receive environment and account switch events.
        Application.getEventBus().register(this);
    }

    /**
     * The first call runs the constructor, which reads storage and starts the tower and season
     * requests.
     */
    public static DiceMasterManager getInstance() {
        if (sInstance == null) {
            sInstance = new DiceMasterManager();
        }

        return sInstance;
    }


    /**
     * Add this to device time to estimate server time; e.g. an offset of 5000 turns device
     * 12:00:00 into 12:00:05.
     */
    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    private void fetchTowers() {
        fetchTowers(false);
    }

    public void fetchTowers(boolean force) {
        fetchTowers(force, null);
    }


    /**
     * Without credentials it returns at once and never calls the callback. Otherwise it requests
     * only when no towers are held, the cache is older than MAX_CACHE_AGE, or force is set; if
     * none holds, the callback is not called either.
     */
    public void fetchTowers(boolean force, final TowerFetchCallback towerFetchCallback) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping dms tower fetch without credentials");

            return;
        }

        if (!hasFetchedTowers() || hasCacheExpired() || force) {
            acquireTowers(towerFetchCallback);
        }
    }

    /**
     * Sends a TowersRequest; only a non-empty response replaces tower state, and any failure
     * leaves the current towers in place.
     */
    private void acquireTowers(final TowerFetchCallback towerFetchCallback) {
        TowersRequest towersRequest = new TowersRequest();

        APIAsyncClient.run(towersRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<TowersResponse>(new TypeToken<APIResponse<TowersResponse>>() {
        }) {
            @Override
            public void onSuccess(int httpStatus, final APIResponse<TowersResponse> content) {
                // A null payload or empty tower list is routed to failure: existing controllers,
                // entries and stored copies are kept, and the callback gets onFetchError.
                if ((content.getData() == null) || content.getData().getTowers().isEmpty()) {
                    super.onFailure(content);

                    if (towerFetchCallback != null) {
                        towerFetchCallback.onFetchError();
                    }
                } else {
                    // Timers are cancelled before the old controllers are dropped, so replaced
                    // controllers stop running their timers.
                    entries.clear();
                    for (TowerController controller : towerControllers.values()) {
                        controller.cancelTimer();
                    }
                    towerControllers.clear();
                    // Clears the stored copies so the next constructor run restores only towers
                    // from this response.
                    Application.getStorage().clearData(TowerController.class);
                    // Computed before the new controllers are built, from the first tower in the
                    // response.
                    calculateServerTimeOffset(content);
                    for (final TowerInfoDto towerInfoDto : content.getData().getTowers()) {
                        final TowerDto towerDto = towerInfoDto.getTower();
                        final TowerStatus towerStatus = towerInfoDto.getStatus();
                        final String id = towerDto.getId();
                        TowerController controller = new TowerController(towerDto, towerStatus, getNotificationController());
                        controller.save();

                        towerControllers.put(id, controller);
                        entries.add(new DmsGameListEntry(controller));
                        // The event is posted on both success and failure, so listeners refresh
                        // for each tower whatever the game fetch outcome.
                        MasterGameManager.fetchGame(id, new ApiLoadGameListener() {
                            @Override
                            public void onGame(DiceGame game, List<Prize> incentives) {
                                Application.getEventBus().post(new DMSChangedEvent(id));
                            }


                            @Override
                            public void onFailure(FailureReason reason) {
                                Application.getEventBus().post(new DMSChangedEvent(id));
                            }
                        });
                        // Runs inside the loop, once per tower, and each run walks every
                        // controller added so far; with three towers, the first tower's icons are
                        // requested three times.
                        acquireCurrencies();
                    }

                    // Set only on a successful, non-empty response, so failures leave the cache
                    // age unchanged.
                    lastFetchTime = System.currentTimeMillis();

                    if (towerFetchCallback != null) {
                        towerFetchCallback.onFetchComplete();
                    }
                }
            }

            @Override
            public void onFailure(APIResponse<TowersResponse> response) {
                super.onFailure(response);


                if (towerFetchCallback != null) {
                    towerFetchCallback.onFetchError();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);


                if (towerFetchCallback != null) {
                    towerFetchCallback.onFetchError();
                }
            }
        });
    }

    /**
     * Reads currentTime from the first tower's status; if that status is null, the previous offset
     * is kept.
     */
    private void calculateServerTimeOffset(APIResponse<TowersResponse> content) {
        if (content.getData().getTowers() != null && content.getData().getTowers().size() > 0) {
            if (content.getData().getTowers().get(0).getStatus() != null) {
                Date serverTime = content.getData().getTowers().get(0).getStatus().getCurrentTime();
                Date clientTime = new Date();
                serverTimeOffset = (serverTime.getTime() - clientTime.getTime());
            }
        }
    }
    /**
     * Requests inline icon content for the commodity key of every prize, both in each tier's
     * master challenges and in the tier's own rewards.
     */
    private void acquireCurrencies() {
        for (TowerController towerController : towerControllers.values()) {
            final TowerDto tower = towerController.getTowerDto();
            for (final Tier tier : tower.getTiers()) {
                for (final MasterChallenge masterChallenge : tier.getMasterChallenges()) {
                    for (final Prize prize : masterChallenge.getRewards()) {
                        Content.acquire(ContentType.InlineIcons, prize.getCommodityKey(), false, false, null, null);
                    }
                }
                for (final Prize prize : tier.getRewards()) {
                    Content.acquire(ContentType.InlineIcons, prize.getCommodityKey(), false, false, null, null);
                }
            }
        }
    }

    /**
     * Example: a last fetch at 10:00:00.000 checked at 11:00:00.001 gives 3,600,001 ms, above
     * 3,600,000, so it is expired; exactly one hour is not.
     */
    private boolean hasCacheExpired() {
        return new Date().getTime() - lastFetchTime > MAX_CACHE_AGE;
    }

    public boolean hasShownPostRewindPrompt() {
        return LimitedEvent.hasOccurred(POST_REWIND_PROMPT);
    }

    public void onPostRewindPromptShown() {
        LimitedEvent.occur(POST_REWIND_PROMPT);
    }

    /**
     * True when the account was created before the app's install time, or when the count of
     * APP_SESSION_START events is strictly above the mutable setting; e.g. with a threshold of 3,
     * four sessions enable it and three do not.
     */
    public static boolean isDmsEnabled() {
        boolean accountCreatedBeforeInstall = Preferences.getInstance().getAccountCreatedDate().before(new Date(Application.getInstallTime()));
        int sessionCount = LimitedEvent.getCount("APP_SESSION_START");

        return accountCreatedBeforeInstall || sessionCount > Settings.getMutableInt(R.integer.ab_dms_mutesessionthreshold);
    }

    public  TowerController getTower(String towerId) {
        return towerControllers.get(towerId);
    }

    /**
     * Non-recurring towers always pass; recurring ones pass only when marked recurring-visible.
     */
    public Collection<TowerController> getTowerControllersAsCollection() {
        return FP.filter(new Predicate<TowerController>() {
            @Override
            public boolean apply(TowerController towerController) {
                return !towerController.getTowerDto().isRecurring() || towerController.getTowerDto().isRecurringVisible();
            }
        }, towerControllers.values());
    }
    // visible entries whose master challenge is in progress
    public  List<DmsGameListEntry> getDMSEntries() {
        return FP.filter(new Predicate<DmsGameListEntry>() {
            @Override
            public boolean apply(DmsGameListEntry dmsGameListEntry) {
                return (!dmsGameListEntry.getTowerController().getTowerDto().isRecurring()
                        || dmsGameListEntry.getTowerController().getTowerDto().isRecurringVisible() )
                        && dmsGameListEntry.getTowerController().getTowerStatus().getMasterChallengeStatus() == MasterChallengeStatus.InProgress;
            }
        }, entries);
    }
    /**
     * On success it replaces the season map and posts DmsSeasonUpdatedEvent even if no seasons
     * came back; on failure or error it only logs, so existing seasons stay.
     */
    public void fetchSeasons(){
        APIRequest seasonsGetRequest = new DmsSeasonsGetRequest().toAPIRequest();
        APIAsyncClient.run(seasonsGetRequest,
                new TypedAsyncHttpResponseHandler<DmsSeasonsGetResponse>(
                        new TypeToken<APIResponse<DmsSeasonsGetResponse>>() {
                        }.getType()) {

                    @Override
                    public void onSuccess(int httpStatus, final APIResponse<DmsSeasonsGetResponse> content) {
                        // Cleared before the payload is checked, so a null payload leaves the map
                        // empty.
                        seasons.clear();
                        DmsSeasonsGetResponse response = content.getData();
                        if (response != null && response.getActiveSeasons() != null) {
                            for (DmsSeasonDto seasonDto : response.getActiveSeasons()) {
                                // A repeated season key overwrites the earlier season.
                                seasons.put(seasonDto.getSeason().getSeasonKey(), seasonDto);
                            }
                        }
                        Application.getEventBus().post(new DmsSeasonUpdatedEvent());
                    }

                    @Override
                    public void onFailure(APIResponse<DmsSeasonsGetResponse> response) {
                        Timber.e("Couldn't get any seasons!\nReason: " + response.getErrorMessage());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Timber.e("Error getting seasons: " + throwable.getMessage());
                    }
                }

        );
    }

    /**
     * Returns the first active season found in HashMap iteration order, which is not defined, so
     * if active seasons overlap, which one is returned is not fixed; null if none is active.
     */
    public DmsSeasonDto getActiveSeasonDto() {
        return FP.find(ACTIVE_SEASON_PREDICATE, seasons.values());
    }

    public DmsSeasonDto getSeasonDto(String seasonKey) {
        return seasons.get(seasonKey);
    }

    /**
     * Passes the active season's identification, or an empty string when no season is active.
     */
    public void fetchDefeatedMasters() {
        DmsSeasonDto activeSeason = getActiveSeasonDto();
        if (activeSeason != null) {
            fetchDefeatedMasters(activeSeason.getIdentification());
        } else {
            fetchDefeatedMasters("");
        }
    }
    
    public void fetchDefeatedMasters(String seasonKey ) {
        DefeatedMastersGetRequest defeatedMastersGetRequest = new DefeatedMastersGetRequest( seasonKey, null, 10 );
        APIAsyncClient.run(defeatedMastersGetRequest,
                new TypedAsyncHttpResponseHandler<DefeatedMastersGetResponse>(
                        new TypeToken<APIResponse<DefeatedMastersGetResponse>>() {
                        }.getType()) {

                    @Override
                    public void onSuccess(int httpStatus, final APIResponse<DefeatedMastersGetResponse> content) {
                        DefeatedMastersGetResponse response = content.getData();
                        // Clears stored masters before the payload is checked, so a null payload
                        // leaves none stored.
                        Application.getStorage().clearData(DefeatedMaster.class);
                        if (response != null && response.getDefeatedMasters() != null) {
                            for (DefeatedMaster master  : response.getDefeatedMasters()) {
                                // Keyed by the date's string form, so two masters with the same
                                // date keep only the later one.
                                Application.getStorage().put(master.getDate().toString(), master);
                            }
                        }
                    }

                    @Override
                    public void onFailure(APIResponse<DefeatedMastersGetResponse> response) {
                        Timber.e("Couldn't get any defeated masters!\nReason: " + response.getErrorMessage());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Timber.e("Error getting defeated masters: " + throwable.getMessage());
                    }
                }

        );
    }

    /**
     * Reads what fetchDefeatedMasters stored and sorts it by DefeatedMaster's natural ordering; an
     * empty list is returned as is.
     */
    public List<DefeatedMaster> getDefeatedMasters() {
                List<DefeatedMaster> defeatedMasterList = Application.getStorage().getAll(DefeatedMaster.class);
                if (!defeatedMasterList.isEmpty()) {
                    Collections.sort(defeatedMasterList);
                }
                return defeatedMasterList;
    }
    /**
     * Fetches fetchSize entries from start for the given season and leaderboard type; results
     * reach the listener through the shared handler.
     */
    public void fetchDmsSeasonLeaderboardEntries(final String seasonKey, final LeaderboardType type, final long start, final long fetchSize, final LeaderboardListener listener) {
        final APIRequest request = new DmsSeasonLeaderboardsGetRequest(seasonKey, start, fetchSize,
                                                                       type).toAPIRequest();
        APIAsyncClient.run(request, getSeasonLeaderboardEntriesHandler(listener));
    }

    /**
     * Same as fetchDmsSeasonLeaderboardEntries, but the request also carries the current user's
     * id.
     */
    public void fetchNearbyDmsSeasonLeaderboardEntries(final String seasonKey, final LeaderboardType type, final long start, final long fetchSize, final LeaderboardListener listener) {
        final APIRequest request = new DmsSeasonLeaderboardsGetRequest(seasonKey, Preferences.getInstance().getUserId(),
                                                                       start, fetchSize, type).toAPIRequest();
        APIAsyncClient.run(request, getSeasonLeaderboardEntriesHandler(listener));
    }

    /**
     * Shared by both leaderboard fetches; it formats each entry and reports the rank range of the
     * returned page to the listener.
     */
    private static TypedAsyncHttpResponseHandler getSeasonLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<DmsSeasonLeaderboardsGetResponse>(
                new TypeToken<APIResponse<DmsSeasonLeaderboardsGetResponse>>() {}) {
            @Override
            public void onSuccess(int status, APIResponse<DmsSeasonLeaderboardsGetResponse> content) {
                // Stay -1 when the page is empty, which is what the listener then receives.
                long start = -1;
                long end = -1;

                final DmsSeasonLeaderboardsGetResponse response = content.getData();
                if (response == null) {
                    // A null payload is sent through onFailure, so the listener gets onFailure
                    // rather than an empty success.
                    onFailure(content);
                    return;
                }
                final List<LeaderboardEntry> entries = response.getLeaderboard();

                for (LeaderboardEntry entry : entries) {
                    // Each entry is processed with a fresh grouping formatter.
                    entry.process(getFormatter());
                }

                if (!entries.isEmpty()) {
                    // The range comes from the first and last entries as returned; e.g. a page
                    // ranked 11 to 20 reports start 11 and end 20.
                    start = entries.get(0).getRank();
                    end = entries.get(entries.size() - 1).getRank();
                }

                // The fourth argument is always -1 here.
                listener.onSuccess(content.getData().getLeaderboard(), start, end, -1);
            }

            @Override
            public void onFailure(APIResponse<DmsSeasonLeaderboardsGetResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onFailure();
            }
        };
    }

    /**
     * Uses default locale symbols with grouping on; e.g. 1234567 becomes "1,234,567" in an English
     * locale.
     */
    private static DecimalFormat getFormatter() {
        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
        return formatter;
    }

    /**
     * Clears entries, then forces a tower fetch regardless of cache age and refetches seasons;
     * without credentials the tower fetch is skipped and entries stay empty.
     */
    public void update(){
        entries.clear();
        fetchTowers(true);
        fetchSeasons();
    }



    /**
     * Delivered by the event bus after the registration in the constructor.
     */
    public void onEvent(final EnvironmentSwitchEvent event) {
        update();
    }

    public void onEvent(final UserController.AccountSwitchEvent event) {
        update();
    }

    /**
     * True once any controller is held, whether restored from storage or fetched.
     */
    public boolean hasFetchedTowers() {

        return towerControllers != null && towerControllers.size() > 0;
    }

    /**
     * Called only when a tower request is actually sent: onFetchComplete after a non-empty
     * response, otherwise onFetchError.
     */
    public interface TowerFetchCallback {

        void onFetchComplete();


        void onFetchError();
    }

    public LocalNotificationController getNotificationController() {
        return controller;
    }
    public static class ChallengeButtonClickEvent { }

    /**
     * Posted once per fetched tower when its game load finishes or fails.
     */
    public static class DMSChangedEvent {

        private String towerId;


        public DMSChangedEvent(String towerId) {
            this.towerId = towerId;
        }


        public String getTowerId() {
            return towerId;
        }
    }


    public boolean hasShownUnlockMoment(TowerDto tower, Tier tier) {
        return LimitedEvent.hasOccurred(getUnlockMomentKey(tower, tier));
    }

    public void recordShownUnlockMoment(TowerDto tower, Tier tier) {
        LimitedEvent.occur(getUnlockMomentKey(tower, tier));
    }


    /**
     * Example: tower id "abc" and a tier at index 2 give DMS_UNLOCK_MOMENT_SHOWN + "abc_2", so
     * each tier of each tower is recorded separately.
     */
    public static String getUnlockMomentKey(TowerDto tower, Tier tier) {
        String suffix = tower.getId() + "_" + String.valueOf(tower.getIndex((tier)));
        return DMS_UNLOCK_MOMENT_SHOWN +suffix;
    }

    /**
     * Shows a new tutorial dialog with the given arguments under the fragment's TAG.
     */
    public void startDMSTutorial(String towerId, FragmentManager fragmentManager, Bundle arguments) {

        String fragmentTag = EventDiceMasterTutorialTabbedFragment.TAG;
       DialogFragment tutorial = new EventDiceMasterTutorialTabbedFragment();
        tutorial.setArguments(arguments);
        tutorial.show(fragmentManager, fragmentTag);
    }
}
