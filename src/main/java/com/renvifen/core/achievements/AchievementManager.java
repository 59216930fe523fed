/*
 * Keeps the client-side state of the user's achievements: a cached server response, a manifest of
 * all achievements, and running per-game tallies of metrics. populateFromServer sends two async
 * requests. The main response handler replaces the cache, carries over goals the client already
 * marked ready, and then posts completion for any ready levels, dailies and vanity-item
 * achievements. Posting completion credits rewards locally, and its reply returns to the same
 * handler. track feeds gameplay progress into active goals and meta achievements, and changes are
 * announced as AchievementEvent posts on the application event bus.
 */
package com.renvifen.core.achievements;

import android.util.SparseIntArray;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.datasource.AchievementFilterBuilder;
import com.renvifen.core.achievements.datasource.AchievementLeaderboardGetRequest;
import com.renvifen.core.achievements.datasource.AchievementLeaderboardGetResponse;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.V4AchievementCompletePostRequestDto;
import com.renvifen.core.achievements.datasource.V4AchievementGetRequestDto;
import com.renvifen.core.achievements.datasource.V4AchievementManifestResponseDto;
import com.renvifen.core.achievements.datasource.V4AchievementProgressPostRequestDto;
import com.renvifen.core.achievements.datasource.V4AchievementResponseDto;
import com.renvifen.core.achievements.datasource.V4AchievementUserProgress;
import com.renvifen.core.achievements.datasource.V4AchievementsManifestGetRequest;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums.AchievementScope;
import com.renvifen.core.api.enums.Enums.AchievementStatus;
import com.renvifen.core.api.enums.Enums.AchievementType;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.jarcore.login.UserController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import static com.renvifen.core.api.enums.Enums.AchievementIncrementMode.INCREMENT;
import static com.renvifen.core.api.enums.Enums.AchievementIncrementMode.SET;
import static com.renvifen.core.api.enums.Enums.AchievementStatus.ReadyForCompletion;
import static com.renvifen.core.api.enums.Enums.AchievementTrackingMethod.ClientTracksCrossGame;
import static com.renvifen.core.api.enums.Enums.AchievementTrackingMethod.ClientTracksPerGame;
import static com.renvifen.core.api.enums.Enums.AchievementTrackingMethod.None;
import static com.renvifen.core.api.enums.Enums.AchievementType.Goal;
import static com.renvifen.core.api.enums.Enums.AchievementType.Level;
import static com.renvifen.core.api.enums.Enums.AchievementType.MetaAchievement;

/**
 * Normally reached through getInstance. Construction registers the manager on the event bus and
 * starts a server fetch right away.
 */
public class AchievementManager {

    /**
     * Age limit, in milliseconds, after which a non-forced update refetches from the server.
     */
    public static final long CACHE_TIMEOUT = TimeUnit.MINUTES.toMillis(30);
    private static final String TAG = AchievementManager.class.getCanonicalName();
    /**
     * Created on the first getInstance call and then reused.
     */
    private static AchievementManager instance;
    /**
     * Static so the static leaderboard handler can format entries with it; each constructor call
     * replaces it with a grouping-enabled DecimalFormat.
     */
    private static DecimalFormat formatter;
    /**
     * Stays null until the first successful achievement response, and is passed as is to every
     * AchievementFilterBuilder.filter call.
     */
    private V4AchievementResponseDto cache;
    /**
     * Epoch milliseconds of the last successful achievement response; invalidate resets it to 0.
     */
    private long lastUpdate;
    /**
     * Set by populateFromServer and cleared by every callback of achievementResponseHandler,
     * including replies to completion and progress posts that go through the same handler.
     */
    private boolean populateInProgress = false;
    /**
     * Replaced wholesale by each successful manifest response.
     */
    private List<AchievementWithProgressDto> allAchievements = new ArrayList<>();
    /**
     * Holds reward items from completed vanity achievements until a caller runs
     * clearQueuedUnlockedVanityItems.
     */
    private Set<VanityItem> queuedUnlockedVanityItems = new HashSet<>();
    /**
     * Maps metric name to a map of game id to running quantity; every access synchronizes on this
     * map.
     */
    private final Map<String, HashMap<String, Integer>> metricByGame = new HashMap<>();
    /**
     * Receives replies to the full fetch, to completion posts and to cross-game progress posts, so
     * each reply can trigger further completion posts.
     */
    private AchievementResponseHandler achievementResponseHandler = new AchievementResponseHandler() {
        @Override
        public void onSuccess(int statusCode, APIResponse<V4AchievementResponseDto> content) {
            populateInProgress = false;
            InventoryManager.forceUpdate();
            AchievementFilterBuilder builder = new AchievementFilterBuilder().setType(AchievementType.Goal);
            // Collected from the old cache before it is replaced, because the new server data may
            // not carry the client-side ready mark. The builder is reused below with only its
            // status changed.
            List<AchievementWithProgressDto> achievementsToPreserve = builder.setStatus(AchievementStatus.ClientMarkedReadyForCompletion).filter(cache);
            cache = content.getData();
            if (!achievementsToPreserve.isEmpty()) {
                // setStatus(null) drops the status condition, so this lists every goal in the new
                // cache. A goal keeps the client mark only if its new status is Incomplete, so any
                // status the server has advanced wins. Example: a goal marked
                // ClientMarkedReadyForCompletion that the server reports as Incomplete is set back
                // to ClientMarkedReadyForCompletion.
                List<AchievementWithProgressDto> newGoals = builder.setStatus(null).filter(cache);
                for (AchievementWithProgressDto achievement : newGoals) {
                    AchievementWithProgressDto match = FP.find(FP.CHARACTERISTIC_PREDICATE_FUNCTION.evaluate(achievement), achievementsToPreserve);
                    if (null != match && achievement.getStatus() == AchievementStatus.Incomplete) {
                        achievement.setStatus(AchievementStatus.ClientMarkedReadyForCompletion);
                    }
                }
            }
            AchievementFilterBuilder builder1 = new AchievementFilterBuilder();
            // Levels the server reports as ReadyForCompletion. Several can be ready at once, for
            // example after a large XP gain.
            List<AchievementWithProgressDto> completedLevels = builder1.setStatus(ReadyForCompletion).setType(Level).filter(cache);
            if (completedLevels != null && !completedLevels.isEmpty()) {
                // Sums reward quantities per commodity key across the ready levels. Example: two
                // levels that each give 50 Stars, one of which also gives 1 of another item,
                // produce Stars=100 and that item=1.
                HashMap<CommodityKey, Integer> levelRewardsMap = new HashMap<>();

                // Add up the rewards of all the completed levels, but use the title of the last level only
                for (AchievementWithProgressDto level : completedLevels) {
                    for (AchievementRewardDto rewardDto : level.getAchievementRewards()) {
                        if (rewardDto != null) {
                            if (levelRewardsMap.containsKey(rewardDto.getCommodityKey())) {
                                levelRewardsMap.put(rewardDto.getCommodityKey(), levelRewardsMap.get(rewardDto.getCommodityKey()) + rewardDto.getQuantity());
                            } else {
                                levelRewardsMap.put(rewardDto.getCommodityKey(), rewardDto.getQuantity());
                            }
                        }
                    }
                }
                // Turns the summed map back into reward DTOs, one per commodity key, in HashMap
                // key order.
                List<AchievementRewardDto> levelRewardsList = new ArrayList<>();
                for (CommodityKey key : levelRewardsMap.keySet()) {
                    AchievementRewardDto rewardDto = new AchievementRewardDto();
                    rewardDto.setCommodityKey(key);
                    rewardDto.setQuantity(levelRewardsMap.get(key));
                    levelRewardsList.add(rewardDto);
                }
                // Built only for the claimed notification, so the UI sees one combined reward
                // instead of one per level. The title comes from the last element in the filter's
                // order.
                AchievementWithProgressDto allCompletedLevels = new AchievementWithProgressDto();
                allCompletedLevels.setAchievementRewards(levelRewardsList);
                allCompletedLevels.setTitle(completedLevels.get(completedLevels.size() - 1).getTitle());
                allCompletedLevels.setType(Level);
                notifyAchievementClaimed(allCompletedLevels);
                // All ready levels are posted for completion and credited locally. The
                // reply comes back through this same handler.
                recordAchievementCompletion(completedLevels);
            }
            // Complete daily achievements.
            List<AchievementWithProgressDto> completedDailies = new AchievementFilterBuilder()
                    .setScope(AchievementScope.Daily)
                    .setStatus(AchievementStatus.ReadyForCompletion).filter(cache);
            // Skipped when empty; the filter result is passed straight to completion posting,
            // which also credits rewards.
            if (completedDailies != null && !completedDailies.isEmpty()) {
                recordAchievementCompletion(completedDailies);
            }
            AchievementFilterBuilder builder2 = new AchievementFilterBuilder();
            // Selects ready achievements whose reward VanityItemManager treats as a vanity item.
            // No empty check is needed, since recordAchievementCompletion returns early on an
            // empty list.
            List<AchievementWithProgressDto> newlyCompletedVanityDiceAchievements = builder2.setStatus(ReadyForCompletion).setPredicate(new Predicate<AchievementWithProgressDto>() {
                @Override
                public boolean apply(AchievementWithProgressDto achievementWithProgressDto) {
                    return VanityItemManager.getInstance().isVanityItemAwardingAchievement(achievementWithProgressDto);
                }
            }).filter(cache);
            recordAchievementCompletion(newlyCompletedVanityDiceAchievements);
            // Only the primary reward becomes a queued vanity item; achievements without one add
            // nothing.
            for (AchievementWithProgressDto achievement : newlyCompletedVanityDiceAchievements) {
                AchievementRewardDto primaryReward = achievement.getPrimaryReward();
                if (null != primaryReward) {
                    queuedUnlockedVanityItems.add(new VanityItem(primaryReward.getCommodityKey()));
                }
            }
            // Stamped only after all follow-up posts are queued, then listeners are told the data
            // changed.
            lastUpdate = new Date().getTime();
            notifyAchievementDataChanged();
        }


        @Override
        public void onFailure(APIResponse<V4AchievementResponseDto> response) {
            // Clearing the flag lets the next update call try again.
            populateInProgress = false;
            if (null != response){
                APIError error = response.getError();
                if (error != null && error.getCode() == 26005) {
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Same as failure: the flag is cleared so a later update can refetch.
            populateInProgress = false;
        }
    };
    private AchievementManifestResponseHandler achievementManifestResponseHandler = new AchievementManifestResponseHandler() {
        @Override
        public void onSuccess(int statusCode, APIResponse<V4AchievementManifestResponseDto> content) {
            // Manifest data only replaces the list; it does not touch the cache or lastUpdate.
            allAchievements = content.getData().getAchievements();
            notifyAchievementDataChanged();
        }

        @Override
        public void onFailure(APIResponse<V4AchievementManifestResponseDto> response) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    };

    /**
     * Public, so extra instances can be created; each one registers on the bus and resets the
     * shared formatter.
     */
    public AchievementManager() {
        Application.getEventBus().register(this);
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
        populateFromServer();
    }

    /**
     * The metric quantity of the first Incomplete level in sorted order, or 0 when every level is
     * done or none are cached.
     */
    public int getXpForNextLevel() {
        AchievementWithProgressDto nextLevel = getNextLevel();
        return nextLevel != null ? nextLevel.getMetricQuantity() : 0;
    }

    /**
     * Scans all sorted levels for the one whose metadata level equals getLevel(); if several
     * match, the last one wins, and 0 is returned when none match.
     */
    public int getXpForCurrentLevel() {
        int level = getLevel();
        int xpForCurrentLevel = 0;
        for (AchievementWithProgressDto achievement : getLevelAchievements()) {
            if (achievement.getLevelMetadata() != null && achievement.getLevelMetadata().level == level) {
                xpForCurrentLevel = achievement.getMetricQuantity();
            }
        }
        return xpForCurrentLevel;
    }

    /**
     * Defaults to 1 when no level has been reached yet or the current level has no metadata.
     */
    public int getLevel() {
        AchievementWithProgressDto currentLevel = getCurrentLevel();
        return currentLevel != null && currentLevel.getLevelMetadata() != null ? currentLevel.getLevelMetadata().level : 1;
    }

    public List<AchievementWithProgressDto> getAllAchievements() {
        return allAchievements;
    }

    public Set<VanityItem> getQueuedUnlockedVanityItems() {
        return queuedUnlockedVanityItems;
    }

    public void clearQueuedUnlockedVanityItems() {
        queuedUnlockedVanityItems.clear();
    }

    public static AchievementManager getInstance() {
        if (instance == null) {
            instance = new AchievementManager();
        }
        return instance;
    }

    /**
     * Refetches when nothing is cached, when forced, or when the last success is older than
     * CACHE_TIMEOUT. Example: after invalidate sets lastUpdate to 0, the elapsed time is far past
     * 30 minutes, so the next call refetches.
     */
    public void update(boolean force) {
        if (cache == null || force) {
            populateFromServer();
        } else if (new Date().getTime() - lastUpdate > CACHE_TIMEOUT) {
            populateFromServer();
        }
    }

    /**
     * True both before the first response and when the server returned no achievements.
     */
    public boolean isEmpty() {
        return cache == null || cache.getAchievements().size() == 0;
    }

    /**
     * Example for INCREMENT per-game goals: events of quantity 3 and then 4 for metric m in game g
     * give tallies of 3 and then 7, so the goal receives setProgress(7). In SET mode the raw event
     * quantity is used instead.
     */
    public void track(ProgressDto progress) {
        ArrayList<AchievementWithProgressDto> activeAchievements = new ArrayList<>();
        activeAchievements.addAll(getActiveGoals());
        if (!isEmpty()) {
            // Meta achievements are added only once a non-empty cache exists.
            activeAchievements.addAll(getMetaAchievements());
        }
        // Updated once per event, before the loop, so every matching achievement sees the same
        // per-game total. The tally is only kept when the metric belongs to an active goal.
        int progressForThisGame = trackMetricProgressPerGame(progress);
        boolean notificationSent = false;
        for (AchievementWithProgressDto achievement : activeAchievements) {
            if (achievement.getMetricWithoutPrefix().equals(progress.getMetric())) {
                if (achievement.getTrackingMethod() == ClientTracksPerGame || achievement.getTrackingMethod() == None) {
                    boolean completed = false;
                    if (achievement.getIncrementMode() == INCREMENT) {
                        completed = achievement.setProgress(progressForThisGame);
                    } else if (achievement.getIncrementMode() == SET) {
                        completed = achievement.setProgress(progress.getQuantity());
                    }
                    // When a goal completes, that game's tally for the metric is cleared, so later
                    // events in the same game start again from their own quantity.
                    if (completed) {
                        notifyAchievementComplete(achievement);
                        removeByGameMetric(progress);
                        notificationSent = true;
                    }
                } else if (achievement.getTrackingMethod() == ClientTracksCrossGame) {
                    if (achievement.getIncrementMode() == INCREMENT) {
                        achievement.addProgress(progress.getQuantity());
                    } else if (achievement.getIncrementMode() == SET) {
                        achievement.setProgress(progress.getQuantity());
                    }
                    recordCrossGameProgress(achievement.getId(), progress.getQuantity());
                } else {
                    // Other tracking methods are only logged, with no progress change.
                    Timber.d("Not tracking metric %s for achievement %s with method %s", progress.getMetric(), achievement.getId(), achievement.getTrackingMethod().name());
                }
            }
        }
        // A completion event already signals the change, so the generic data-changed event is sent
        // only when no completion was posted.
        if (!notificationSent) {
            notifyAchievementDataChanged();
        }
    }

    public ArrayList<AchievementWithProgressDto> getMetaAchievements() {
        return new AchievementFilterBuilder().setType(MetaAchievement).filter(cache);
    }

    public ArrayList<AchievementWithProgressDto> getLevelAchievements() {
        // Sorted by level metadata using Utils.nullableCompare; getCurrentLevel and getNextLevel
        // rely on this order.
        ArrayList<AchievementWithProgressDto> levelAchievements = new AchievementFilterBuilder().setType(Level).filter(cache);
        Collections.sort(levelAchievements, new Comparator<AchievementWithProgressDto>() {
            @Override
            public int compare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
                return Utils.nullableCompare(lhs.getLevelMetadata(), rhs.getLevelMetadata(), true);
            }
        });
        return levelAchievements;
    }

    public List<AchievementWithProgressDto> getDailyAchievements() {
        return new AchievementFilterBuilder().setScope(AchievementScope.Daily).filter(cache);
    }

    /**
     * An inverted range fails the listener at once, without sending a request.
     */
    public static void fetchLeaderBoardEntries(LeaderboardType type, long start, long end, final LeaderboardListener listener) {
        if (end < start) {
            listener.onFailure();
            return;
        }
        APIRequest request = new AchievementLeaderboardGetRequest(start, end, type).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
    }

    public static void fetchNearbyLeaderboardEntries(LeaderboardType type, LeaderboardListener listener) {
        // Asks for entries around the stored user id instead of an explicit rank range.
        APIRequest request = new AchievementLeaderboardGetRequest(Preferences.getInstance().getUserId(), type).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
    }

    /**
     * Every failure path, including a null data body, ends in listener.onFailure with no details.
     */
    private static TypedAsyncHttpResponseHandler getLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<AchievementLeaderboardGetResponse>(new TypeToken<APIResponse<AchievementLeaderboardGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int status, APIResponse<AchievementLeaderboardGetResponse> content) {
                AchievementLeaderboardGetResponse response = content.getData();
                if (response == null) {
                    onFailure(content);
                    return;
                }
                List<LeaderboardEntry> entries = response.getLeaderboard();
                for (LeaderboardEntry entry : entries) {
                    // Each entry is formatted with the shared static formatter before the listener
                    // receives it.
                    entry.process(formatter);
                }
                // Reported as -1 and -1 when the page is empty; otherwise they are the ranks of
                // the first and last entries in response order.
                long start = -1, end = -1;
                if (!entries.isEmpty()) {
                    start = entries.get(0).getRank();
                    end = entries.get(entries.size() - 1).getRank();
                }
                listener.onSuccess(content.getData().getLeaderboard(), start, end, content.getData().getTotalEntries());
            }

            @Override
            public void onFailure(APIResponse<AchievementLeaderboardGetResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onFailure();
            }
        };
    }

    /**
     * Walks levels in sorted order and stops at the first Incomplete one. Example: statuses
     * Complete, Complete, Incomplete return the second level; null is returned when the first
     * level is Incomplete or there are no levels.
     */
    public AchievementWithProgressDto getCurrentLevel() {
        AchievementWithProgressDto currentLevel = null;
        for (AchievementWithProgressDto achievement : getLevelAchievements()) {
            if (achievement.getStatus() == AchievementStatus.Incomplete) {
                break;
            }
            currentLevel = achievement;
        }
        return currentLevel;
    }

    /**
     * First Incomplete level in sorted order, or null.
     */
    public AchievementWithProgressDto getNextLevel() {
        for (AchievementWithProgressDto achievement : getLevelAchievements()) {
            if (achievement.getStatus() == AchievementStatus.Incomplete) {
                return achievement;
            }
        }
        return null;
    }

    /**
     * Besides active goals, keeps one achievement per bare metric, skipping goals, levels and
     * vanity-awarding achievements. After sorting, a later achievement replaces the stored one
     * only if the stored one is Complete or Daily. Example: for metric m, a Complete A followed by
     * an Incomplete B shows B.
     */
    public ArrayList<AchievementWithProgressDto> getShowableAchievements() {
        HashMap<String, AchievementWithProgressDto> current = new HashMap<>();
        ArrayList<AchievementWithProgressDto> all = getAllAchievementsInProgress();
        Collections.sort(all);
        Iterator<AchievementWithProgressDto> i = all.iterator();
        while (i.hasNext()) {
            AchievementWithProgressDto achievement = i.next();
            AchievementType type = achievement.getType();
            if (type != Goal &&
                    type != Level &&
                    !VanityItemManager.getInstance().isVanityItemAwardingAchievement(achievement)) {
                String bareMetric = achievement.getMetricWithoutPrefix();
                if (!current.containsKey(bareMetric) ||
                        (current.get(bareMetric).getStatus() == AchievementStatus.Complete || current.get(bareMetric).getScope() == AchievementScope.Daily)) {
                    current.put(bareMetric, achievement);
                }
            }
        }
        ArrayList<AchievementWithProgressDto> toBeShown = new ArrayList<>();
        // Active goals come first in the result, followed by the per-metric picks in HashMap
        // order.
        toBeShown.addAll(getActiveGoals());
        toBeShown.addAll(current.values());
        return toBeShown;
    }

    /**
     * Returns nothing unless at least one non-vanity goal exists. Incomplete, unexpired daily
     * goals are all taken first, keyed by bare metric. Default-scope goals then fill in until
     * three distinct metrics are present. Example: one daily on metric m leaves room for two
     * default goals on other metrics.
     */
    public ArrayList<AchievementWithProgressDto> getActiveGoals() {
        HashMap<String, AchievementWithProgressDto> current = new HashMap<>();
        ArrayList<AchievementWithProgressDto> list;
        AchievementFilterBuilder goalFilter = new AchievementFilterBuilder().setType(Goal).setPredicate(new Predicate<AchievementWithProgressDto>() {
            @Override
            public boolean apply(AchievementWithProgressDto achievementWithProgressDto) {
                return !VanityItemManager.getInstance().isVanityItemAwardingAchievement(achievementWithProgressDto);
            }
        });
        if (!goalFilter.filter(cache).isEmpty()) {
            // This daily filter has no vanity predicate, unlike goalFilter.
            AchievementFilterBuilder dailyFilter = new AchievementFilterBuilder().setScope(AchievementScope.Daily).setStatus(AchievementStatus.Incomplete).setType(Goal);
            List<AchievementWithProgressDto> dailies = dailyFilter.filter(cache);
            if (dailies.isEmpty()) {
                Timber.d("No incomplete daily goals");
            }
            Collections.sort(dailies);
            for (AchievementWithProgressDto achievement : dailies) {
                // A null validTo means the daily never expires; an expired one is skipped even
                // though it is still Incomplete.
                if (achievement.getStatus() == AchievementStatus.Incomplete
                        && (achievement.getValidTo() == null || achievement.getValidTo().after(new Date()))) {
                    current.put(achievement.getMetricWithoutPrefix(), achievement);
                }
            }
            // This mutates goalFilter, adding scope and status to its existing type and vanity
            // conditions.
            List<AchievementWithProgressDto> achievementList = goalFilter.setScope(AchievementScope.Default).setStatus(AchievementStatus.Incomplete).filter(cache);
            Collections.sort(achievementList);
            for (AchievementWithProgressDto achievement : achievementList) {
                // If the dailies already fill three or more metrics, no default goals are added;
                // dailies themselves are not capped.
                if (current.size() >= 3) {
                    break;
                }
                // A default goal whose metric is already covered, for example by a daily, is
                // skipped so each metric appears once.
                if (current.containsKey(achievement.getMetricWithoutPrefix())) {
                    continue;
                }
                current.put(achievement.getMetricWithoutPrefix(), achievement);
                if (current.size() == 3) {
                    break;
                }
            }
            list = new ArrayList<>();
            list.addAll(current.values());
            // Sorted again because HashMap values come back in no defined order.
            Collections.sort(list);
            return list;
        } else {
            Timber.d("No goals!");
            return new ArrayList<>();
        }
    }

    /**
     * A builder with no conditions set, so the whole cache is listed.
     */
    public ArrayList<AchievementWithProgressDto> getAllAchievementsInProgress() {
        return new AchievementFilterBuilder().filter(cache);
    }

    /**
     * Counts only among showable achievements, so ready items excluded there, such as levels, are
     * not counted.
     */
    public int countReadyForCompletion() {
        int i = 0;
        for (AchievementWithProgressDto achievement : getShowableAchievements()) {
            if (achievement.getStatus() == ReadyForCompletion) {
                i++;
            }
        }
        return i;
    }

    /**
     * Falls back to a new empty progress object each time nothing is cached.
     */
    public V4AchievementUserProgress getUserAchievements() {
        return cache == null ? new V4AchievementUserProgress() : cache.getUserAchievements();
    }

    public void recordAchievementCompletion(AchievementWithProgressDto achievement) {
        List<AchievementWithProgressDto> achievements = new ArrayList<>();
        achievements.add(achievement);
        recordAchievementCompletion(achievements);
    }

    /**
     * An empty list returns before crediting or posting. Rewards are credited locally before the
     * request is sent, and the reply goes to achievementResponseHandler, which replaces the cache.
     */
    public void recordAchievementCompletion(List<AchievementWithProgressDto> achievements) {
        if (achievements.size() == 0) {
            return;
        }
        creditRewards(achievements);
        V4AchievementCompletePostRequestDto completeRequest = new V4AchievementCompletePostRequestDto(achievements);
        APIAsyncClient.run(completeRequest.toAPIRequest(), achievementResponseHandler);
    }

    /**
     * Star counters are read once, increased by every Stars reward, and written back at the end.
     * Example: 10 stars held and two 5-star rewards write 20. Every non-null reward, Stars
     * included, is also added to the inventory.
     */
    private void creditRewards(List<AchievementWithProgressDto> achievements) {
        int starsInInventory = getUserAchievements().getStarsInInventory();
        int totalStarsEarned = getUserAchievements().getTotalStarsEarned();
        for (AchievementWithProgressDto achievement : achievements) {
            for (AchievementRewardDto reward : achievement.getAchievementRewards()) {
                if (reward == null) {
                    continue;
                }
                if (reward.getCommodityKey() != null &&
                        CommodityKey.Stars.equals(reward.getCommodityKey())) {
                    starsInInventory += reward.getQuantity();
                    totalStarsEarned += reward.getQuantity();
                }
                InventoryLineItem item = new InventoryLineItem();
                item.setQuantity(reward.getQuantity());
                item.setCommodityKey(reward.getCommodityKey());
                InventoryManager.add(item);
            }
            logAchievementComplete(achievement);
        }
        getUserAchievements().setStarsInInventory(starsInInventory);
        getUserAchievements().setTotalStarsEarned(totalStarsEarned);
    }

    /**
     * Logs an analytics event per completed achievement, using the primary reward when there is
     * one.
     */
    private void logAchievementComplete(AchievementWithProgressDto achievement) {
        StandardEvents.Achievement event = new StandardEvents.Achievement();
        event.achievementId = String.valueOf(achievement.getId());
        event.title = achievement.getTitle();
        event.metric = achievement.getMetric();
        event.requiredQuantity = achievement.getMetricQuantity();
        AchievementRewardDto primaryReward = achievement.getPrimaryReward();
        if (primaryReward != null) {
            event.rewardCommodityKey = primaryReward.getCommodityKey();
            event.rewardQuantity = primaryReward.getQuantity();
        }
        Application.getAnalytics().log(event);
        if (achievement.getType() == Level) {
            // The level is read from the singleton's current cache; the previous level is reported
            // as that value minus one.
            int level = AchievementManager.getInstance().getLevel();
            StandardEvents.LevelUp levelUp = new StandardEvents.LevelUp("" + level, "" + (level - 1));
            Application.getAnalytics().log(levelUp);
        }
    }

    /**
     * A zero quantity sends nothing; otherwise it posts a single id-to-quantity entry.
     */
    private void recordCrossGameProgress(int achievementId, int progressCount) {
        SparseIntArray progress = new SparseIntArray();
        if (progressCount != 0) {
            progress.put(achievementId, progressCount);
            V4AchievementProgressPostRequestDto progressRequest = new V4AchievementProgressPostRequestDto(progress);
            APIAsyncClient.run(progressRequest.toAPIRequest(), achievementResponseHandler);
        }
    }

    private void populateFromServer() {
        // Without stored credentials no request is made and the in-progress flag stays untouched.
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping achievement update without credentials");
            return;
        }
        if (!populateInProgress) {
            // The manifest request goes out alongside; only the main achievement handler clears
            // this flag.
            populateInProgress = true;//do not allow for a second call until the first one has returned
            V4AchievementGetRequestDto request = new V4AchievementGetRequestDto();
            APIAsyncClient.run(request.toAPIRequest(), achievementResponseHandler);
            V4AchievementsManifestGetRequest v4AchievementsManifestGetRequest = new V4AchievementsManifestGetRequest();
            APIAsyncClient.run(v4AchievementsManifestGetRequest.toAPIRequest(), achievementManifestResponseHandler);
        }
    }

    /**
     * Returns 0 for null progress or for a metric that no active goal uses. The first event for a
     * game seeds that game's tally with its quantity, and later events add to it.
     */
    private int trackMetricProgressPerGame(ProgressDto progress) {
        if (progress != null) {
            boolean metricInCurrentGoals = false;
            ArrayList<AchievementWithProgressDto> goals = getActiveGoals();
            for (AchievementWithProgressDto goal : goals) {
                metricInCurrentGoals = progress.getMetric().equals(goal.getMetricWithoutPrefix());
                if (metricInCurrentGoals) {
                    break;
                }
            }
            if (metricInCurrentGoals) {
                HashMap<String, Integer> listForMetric;
                synchronized (metricByGame) {
                    if (!metricByGame.containsKey(progress.getMetric())) {
                        metricByGame.put(progress.getMetric(), new HashMap<String, Integer>());
                    }
                    listForMetric = metricByGame.get(progress.getMetric());
                    Integer metricInitial = listForMetric.get(progress.getGameId());
                    if (metricInitial == null) {
                        listForMetric.put(progress.getGameId(), progress.getQuantity());
                        return progress.getQuantity();
                    }
                    int total = metricInitial + progress.getQuantity();
                    listForMetric.put(progress.getGameId(), total);
                    return total;
                }
            }
        }
        return 0;
    }

    /**
     * Removes only the tally of this progress's game for its metric, leaving other games' tallies
     * in place.
     */
    public void removeByGameMetric(ProgressDto progress) {
        synchronized (metricByGame) {
            if (metricByGame.containsKey(progress.getMetric())) {
                HashMap<String, Integer> metricCount = metricByGame.get(progress.getMetric());
                if (metricCount != null) {
                    metricCount.remove(progress.getGameId());
                }
            }
        }
    }

    /**
     * The no-argument event leaves event at 0 and achievement null, which marks a general data
     * change.
     */
    private void notifyAchievementDataChanged() {
        Application.getEventBus().post(new AchievementEvent());
    }

    private void notifyAchievementComplete(AchievementWithProgressDto achievement) {
        // Completion events carry code 200 and the achievement that completed.
        Application.getEventBus().post(new AchievementEvent(200, achievement));
    }

    private void notifyAchievementClaimed(AchievementWithProgressDto achievement) {
        // Claimed events carry code 300, used here for the combined level notification.
        Application.getEventBus().post(new AchievementEvent(300, achievement));
    }

    /**
     * Returns null rather than an empty map when nothing is showable; if two achievements share an
     * id, the later one's progress is kept.
     */
    public Map<Integer, Integer> getAchievementProgressMap() {
        Map<Integer, Integer> map = null;
        List<AchievementWithProgressDto> achievementsInProgress = getShowableAchievements();
        if (achievementsInProgress != null && achievementsInProgress.size() > 0) {
            map = new HashMap<Integer, Integer>();
            for (AchievementWithProgressDto achievementWithProgressDto : achievementsInProgress) {
                map.put(achievementWithProgressDto.getId(), achievementWithProgressDto.getMetricProgress());
            }
        }
        return map;
    }

    /**
     * Keeps the cached data; only forces the next non-forced update to refetch.
     */
    public void invalidate() {
        lastUpdate = 0;
    }

    /**
     * Called by the event bus on an account switch, and forces a refetch for the new account.
     */
    public void onEvent(UserController.AccountSwitchEvent accountSwitchEvent) {
        update(true);
    }

    /**
     * Posted on the application event bus; event is 0 for data changes, 200 for completion and 300
     * for a claim.
     */
    public static class AchievementEvent {
        public int event;
        public AchievementWithProgressDto achievement;

        public AchievementEvent() {
        }

        public AchievementEvent(int event, AchievementWithProgressDto achievementWithProgressDto) {
            this.event = event;
            this.achievement = achievementWithProgressDto;
        }
    }

    /**
     * Supplies the type token so replies deserialize into V4AchievementResponseDto.
     */
    private static class AchievementResponseHandler extends TypedAsyncHttpResponseHandler<V4AchievementResponseDto> {
        private static final TypeToken<APIResponse<V4AchievementResponseDto>> TOKEN = new TypeToken<APIResponse<V4AchievementResponseDto>>() {
        };

        private AchievementResponseHandler() {
            super(TOKEN);
        }
    }

    /**
     * Supplies the type token so manifest replies deserialize into
     * V4AchievementManifestResponseDto.
     */
    private static class AchievementManifestResponseHandler extends TypedAsyncHttpResponseHandler<V4AchievementManifestResponseDto> {
        private static final TypeToken<APIResponse<V4AchievementManifestResponseDto>> TOKEN = new TypeToken<APIResponse<V4AchievementManifestResponseDto>>() {
        };

        private AchievementManifestResponseHandler() {
            super(TOKEN);
        }
    }

}
