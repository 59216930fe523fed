/*
 * Keeps a client-side cache of achievement data fetched from the server, decides which goals and
 * achievements are active or showable, and applies gameplay progress events to them. Progress
 * enters through track, which keeps per-game counts in metricByGame for metrics of active goals,
 * sets or adds progress on matching cached achievements, and posts cross-game progress to the
 * server. The fetch, completion, progress and currency-unlock requests all feed their results into
 * the shared typed handler, which replaces the cache, stamps lastUpdate and announces a change.
 * Change and completion intents go first to an injectable IntentHandler and fall back to
 * LocalBroadcastManager only when it declines them. A lazily created instance is available through
 * getInstance, while the public constructor accepts another ApiClient.
 */
package com.renvifen.core.modules.achievements;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.ApiClient;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpAsyncApiClient;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.datasource.AchievementFilterBuilder;
import com.renvifen.core.modules.achievements.datasource.AchievementUnlockWithCurrencyPostRequestDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementCompletePostRequestDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementGetRequestDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementProgressPostRequestDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementResponseDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementUserProgress;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Coordinates the display and life-cycle of the metrics on the client.
 */
public class AchievementManager {
    /**
     * Action of the local broadcast sent whenever achievement data changes or an achievement
     * completes.
     */
    public static final String ACHIEVEMENT_CHANGE_EVENT = "com.renvifen.core.modules.achievements.ACHIEVEMENT_CHANGE_EVENT";
    /**
     * These extra keys, together with the event code below, are only filled on completion
     * broadcasts: the achievement id, its JSON form and the event code.
     */
    public static final String ACHIEVEMENT_ID = "achievement.id";
    public static final String ACHIEVEMENT_JSON = "achievement.json";
    public static final String ACHIEVEMENT_EVENT = "achievement.event";
    /** An enum value that might be delivered in the intent... */
    public static final int ACHIEVEMENT_EVENT_COMPLETED = 200;

    /**
     * Cached achievements are refreshed after 30 minutes.
     */
    public static final long CACHE_TIMEOUT = 30 * 60 * 1000;

    /**
     * Upper bound on the number of goals returned by getActiveGoals, counting the daily goal if
     * one is picked.
     */
    private static final int ACTIVE_GOALS = 3;
    private static final String TAG = AchievementManager.class.getCanonicalName();
    /**
     * Last server response, null until the first successful reply; every successful response from
     * any request in this class replaces it whole.
     */
    private V4AchievementResponseDto cache;
    /**
     * Time of last update.
     */
    private long lastUpdate;
    /**
     * An update should not happen if an update is in progress.
     */
    private boolean populateInProgress = false;

    /**
     * Default client, overwritten by whatever the constructor receives.
     */
    private ApiClient clientImplementation = new HttpAsyncApiClient();
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * The default handler declines every intent, so broadcasts go out through
     * LocalBroadcastManager until setHandler installs another handler.
     */
    private IntentHandler handler = new IntentHandler() {
        @Override
        public boolean handleIntent(Intent intent) {
            return false;
        }
    };

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static AchievementManager instance;

    /**
     * Needs Application.getContext() to be available; when achievements are enabled for the
     * configured game it starts a server fetch right away, so the cache fills asynchronously after
     * construction.
     */
    public AchievementManager(ApiClient clientImplementation) {
        this.clientImplementation = clientImplementation;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
        if(achievementsEnabled()) {
            populateFromServer();
        }
    }

    /**
     * tracks if the user has progress for a particular game. the key is the metric
     * and the value is a hash. The hash has the GameID as the key and the count of
     * progress to this point in that game.
     */
    private final Map<String, HashMap<String,Integer>> metricByGame = new HashMap<String,HashMap<String,Integer>>();


    public static AchievementManager getInstance() {
        if(instance == null) {
            instance = new AchievementManager(new HttpAsyncApiClient());
        }
        return instance;
    }

    /**
     * WORDWARS and DICE turn achievements off; every other Config.GAME value turns them on.
     */
    public static boolean achievementsEnabled() {
        boolean enabled;
        switch (Config.GAME) {
            case WORDWARS:
            case DICE:
                enabled = false;
                break;
            default:
                enabled = true;
        }
        return enabled;
    }

    /**
     * Refetches when there is no cache yet or when forced; otherwise only when more than
     * CACHE_TIMEOUT (1,800,000 ms) has passed since the last successful response, so a cache
     * stamped 31 minutes ago triggers a fetch and one stamped 29 minutes ago does not.
     * populateFromServer itself skips the request while one is outstanding.
     */
    public void update(boolean force) {
        if((cache == null) || force) {
            populateFromServer();
        } else if((new Date().getTime() - lastUpdate) > CACHE_TIMEOUT){
            populateFromServer();
        }
    }

    /**
     * If the users achievement manager is empty or null we should not show achievements.
     * @return boolean
     */
    public boolean isEmpty() {
        // Also true when the server replied but listed no achievements.
        return cache == null || cache.getAchievements().size() == 0;
    }

    /**
     * Tracks the occurrence of an event, this is the event function.
     * @param progress - the "event" that happened. contains the game and metric.
     *
     * Search order is<ol>
     *     <li>Active Goal</li>
     *     <li>Other Achievements</li>
     * </ol>
     * This method will first track against active goals and then all other metrics.
     */
    public void track(ProgressDto progress) {

        // Order Matters - create a list that is ordered by Goal then the rest.
        ArrayList<AchievementWithProgressDto> activeAchievements = new ArrayList<AchievementWithProgressDto>();
        activeAchievements.addAll(getActiveGoals());
        // Meta achievements are appended only when the cache holds achievements.
        if (!this.isEmpty()) {
            activeAchievements.addAll(getMetaAchievements());
        }

        // Computed once before the loop: the running per-game total for this metric, or 0 when the
        // metric belongs to no active goal. With a stored count of 2 for game "g1" and a new
        // quantity of 3, it stores and returns 5.
        int progressForThisGame = trackMetricProgressPerGame(progress);
        for (AchievementWithProgressDto achievement : activeAchievements) {
            // Matching compares the achievement's metric with its prefix stripped against the
            // event's raw metric.
            if (achievement.getMetricWithoutPrefix()
                           .equals(progress.getMetric())) {
                // Per-game and untracked achievements take the per-game total in INCREMENT mode or
                // the event's own quantity in SET mode; the value returned by setProgress decides
                // whether completion is announced.
                if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksPerGame ||
                        achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.None) {
                    boolean completed = false;
                    if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.INCREMENT) {
                        completed =
                                achievement.setProgress(progressForThisGame);
                    } else if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.SET) {
                        completed =
                                achievement.setProgress(progress.getQuantity());
                    }
                    if (completed) {
                        // Completion logs analytics and sends a completion intent; the per-game
                        // count for this metric and game is then dropped, so the next event counts
                        // again from its own quantity.
                        notifyAchievementComplete(achievement);
                        // When we complete, stop tracking this metric for the game.
                        removeByGameMetric(progress);
                    }
                } else if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksCrossGame) {
                    // Cross-game achievements accumulate or overwrite their progress locally, then
                    // only this event's quantity is posted to the server under the achievement id;
                    // a quantity of 0 posts nothing.
                    if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.INCREMENT) {
                        achievement.addProgress(progress.getQuantity());
                    } else if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.SET) {
                        achievement.setProgress(progress.getQuantity());
                    }
                    recordCrossGameProgress(achievement.getId(), progress.getQuantity());
                } else {
                    GameContext.getInstance().log()
                               .d(TAG, String.format(
                                       "Not tracking metric %s for achievement %s with method %s",
                                       progress.getMetric(), achievement.getId(), achievement.getTrackingMethod().name()));
                }
            }
        }
        // One change notification goes out per tracked event, whether or not any achievement
        // matched.
        notifyAchievementDataChanged();
    }

    /**
     * Get all achievements that represent meta-challenges.
     */
    public ArrayList<AchievementWithProgressDto> getMetaAchievements() {
        // Filters by type only, so meta achievements of every status are returned.
        return new AchievementFilterBuilder().setType(Enums.AchievementType.MetaAchievement).filter(cache);
    }

    /**
     * Get only the showable achievements.
     */
    public ArrayList<AchievementWithProgressDto> getShowableAchievements() {
        // Keeps one non-goal achievement per bare metric. Walking the sorted list, the first
        // achievement seen for a metric stays until a later one replaces it, which happens only
        // while the kept one is Complete; for tiers A(Complete), B(Incomplete), C(Incomplete) the
        // pick is B, and when all are Complete the last one is kept.
        HashMap<String,AchievementWithProgressDto> current = new HashMap<String,AchievementWithProgressDto>();
        ArrayList<AchievementWithProgressDto> all = getAllAchievements();
        Collections.sort(all);
        for(AchievementWithProgressDto achievement : all) {
            if(achievement.getType() != Enums.AchievementType.Goal) {
                String bareMetric = achievement.getMetricWithoutPrefix();
                if (!current.containsKey(bareMetric) || current.get(bareMetric).getStatus() == Enums.AchievementStatus.Complete) {
                    current.put(bareMetric, achievement);
                }
            }
        }
        ArrayList<AchievementWithProgressDto> toBeShown = new ArrayList<AchievementWithProgressDto>();
        // Active goals lead the result; the per-metric picks follow in HashMap order, which is not
        // defined.
        toBeShown.addAll(getActiveGoals());
        toBeShown.addAll(current.values());
        return toBeShown;
    }

    /**
     * Returns list of completed and active Goals, evaluates whether or not goals have been completed.
     */
    public ArrayList<AchievementWithProgressDto> getCompletedAndActiveGoals() {
        // Stays empty when there is no cache.
        ArrayList<AchievementWithProgressDto> set = new ArrayList<AchievementWithProgressDto>();
        if (cache == null) {
            GameContext.getInstance().log().d(TAG, "No achievement data");
        } else {
            // Goals in ClientMarkedReadyForCompletion are switched to Complete on the cached
            // objects themselves and passed to recordAchievementCompletion, which credits their
            // rewards and notifies the server; a second call no longer finds them because their
            // status has changed.
            List<AchievementWithProgressDto> achievementList = new AchievementFilterBuilder().setType(Enums.AchievementType.Goal)
                                                                                             .setStatus(Enums.AchievementStatus.ClientMarkedReadyForCompletion)
                                                                                             .filter(cache);
            Collections.sort(achievementList);

            for (AchievementWithProgressDto achievement : achievementList) {
                // If this is clientAchieved - it should be marked complete.
                achievement.setStatus(Enums.AchievementStatus.Complete);
                set.add(achievement);
            }
            recordAchievementCompletion(set);
            // Active goals are merged in and the whole list resorted, so completed and active
            // goals are ordered together by their sort order.
            set.addAll(getActiveGoals());
            Collections.sort(set);
        }
        return set;
    }

    /**
     * Picks up to ACTIVE_GOALS goals with at most one per bare metric: first the earliest
     * incomplete daily goal that has not expired, then incomplete Default-scope goals in sorted
     * order until three metrics are filled. Returns an empty list when the cache holds no goals.
     */
    public ArrayList<AchievementWithProgressDto> getActiveGoals() {

        HashMap<String,AchievementWithProgressDto> current = new HashMap<String,AchievementWithProgressDto>();
        AchievementFilterBuilder goalFilter = new AchievementFilterBuilder().setType(Enums.AchievementType.Goal);
        ArrayList<AchievementWithProgressDto> list;
        if(!goalFilter.filter(cache).isEmpty()) {

            AchievementFilterBuilder dailyFilter = new AchievementFilterBuilder()
                    .setScope(Enums.AchievementScope.Daily)
                    .setStatus(Enums.AchievementStatus.Incomplete)
                    .setType(Enums.AchievementType.Goal);

            List<AchievementWithProgressDto> dailies = dailyFilter.filter(cache);
            if (dailies.isEmpty()) {
                GameContext.getInstance().log().d(TAG,"No incomplete daily goals");
            }
            Collections.sort(dailies);
            for (AchievementWithProgressDto achievement : dailies) {
                if(achievement.getStatus() == Enums.AchievementStatus.Incomplete) {
                    // A null validTo counts as never expiring; the loop stops at the first daily
                    // goal that qualifies.
                    if( (achievement.getValidTo() == null) || achievement.getValidTo().after(new Date()) ) {
                        current.put(achievement.getMetricWithoutPrefix(), achievement);
                        break;
                    }
                }
            }

            // goalFilter is reused and mutated here, adding scope and status conditions to its
            // type condition.
            List<AchievementWithProgressDto> achievementList = goalFilter.setScope(Enums.AchievementScope.Default)
                                                                         .setStatus(Enums.AchievementStatus.Incomplete)
                                                                         .filter(cache);
            Collections.sort(achievementList);
            for (AchievementWithProgressDto achievement : achievementList) {
                // A goal whose metric is already taken, such as by the daily goal, is skipped.
                // With a daily goal on "words" and Default goals on "words", "games", "stars" and
                // "coins", the result is the daily "words" goal plus "games" and "stars".
                if (current.size() < ACTIVE_GOALS) {
                    if(!current.containsKey(achievement.getMetricWithoutPrefix())) {
                        current.put(achievement.getMetricWithoutPrefix(), achievement);
                        if (current.size() == ACTIVE_GOALS) {
                            break;
                        }
                    }
                }
            }

            // Sorted again because HashMap values come out in no defined order.
            list = new ArrayList<AchievementWithProgressDto>();
            list.addAll(current.values());
            Collections.sort(list);

        } else {
            GameContext.getInstance().log().d(TAG, "No goals!");
            list = new ArrayList<AchievementWithProgressDto>();
        }
        return list;
    }

    public ArrayList<AchievementWithProgressDto> getAllAchievements() {
        // A builder with no conditions returns every cached achievement.
        return new AchievementFilterBuilder().filter(cache);
    }

    public ArrayList<AchievementWithProgressDto> getClientTracksPerGameAchievements() {
        return new AchievementFilterBuilder().setTrackingMethod(Enums.AchievementTrackingMethod.ClientTracksPerGame).filter(cache);
    }
    /**
     * Counts the number eligible for collection.
     * @return int
     */
    public int countReadyForCompletion() {
        // Counts only within the showable set, so ReadyForCompletion achievements that are not
        // shown are not counted.
        int i = 0;
        for(AchievementWithProgressDto achievement : getShowableAchievements()) {
            if(achievement.getStatus() == Enums.AchievementStatus.ReadyForCompletion) {
                i++;
            }
        }
        return i;
    }

    public V4AchievementUserProgress getUserAchievements() {
        // Without a cache a new empty object is returned on each call.
        if(cache == null) {
            return new V4AchievementUserProgress();
        }
        return cache.getUserAchievements();
    }

    /**
     * Records that this achievement was completed with the server.
     * @param achievement the achievement that was marked accomplished
     */
    public void recordAchievementCompletion(AchievementWithProgressDto achievement) {
        // Wraps the single achievement in a list and delegates to the list version.
        ArrayList<AchievementWithProgressDto> achievements = new ArrayList<AchievementWithProgressDto>();
        achievements.add(achievement);
        recordAchievementCompletion(achievements);
    }

    public void recordAchievementCompletion(List<AchievementWithProgressDto> achievements) {
        // An empty list sends no request and changes nothing.
        if (achievements.size() == 0) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Star counters are raised locally by each reward quantity before the server answers,
        // whatever the reward commodity: 10 stars in inventory with rewards of 3 and 5 becomes 18.
        // Each reward is also credited to local inventory by commodity, an inventory refresh is
        // forced, and one completion request carries all ids.
        int inventory = getUserAchievements().getStarsInInventory();
        int starsEarned = getUserAchievements().getTotalStarsEarned();
        for (AchievementWithProgressDto achievement : achievements) {
            ids.add(achievement.getId());
            inventory += achievement.getRewardQuantity();
            starsEarned += achievement.getRewardQuantity();
            InventoryLineItem item = new InventoryLineItem();
            item.setCommodityId(achievement.getRewardCommodityId());
            item.setQuantity(achievement.getRewardQuantity());
            InventoryManager.getInstance().adjustLocalInventory(item);
        }
        getUserAchievements().setStarsInInventory(inventory);
        getUserAchievements().setTotalStarsEarned(starsEarned);
        InventoryManager.getInstance().populate(true);
        V4AchievementCompletePostRequestDto completeRequest = new V4AchievementCompletePostRequestDto(ids);
        APIAsyncClient.run(completeRequest.toAPIRequest(), achievementResponseHandler, clientImplementation);

    }

    /**
     * Posts one progress request holding the current metric progress of each cross-game
     * achievement in the list, keyed by id; other achievements in the list are left out.
     */
    private void recordCrossGameProgress(List<AchievementWithProgressDto> achievements){
        SparseIntArray progress = new SparseIntArray();
        for (AchievementWithProgressDto achievement : achievements) {
            if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksCrossGame) {
                progress.put(achievement.getId(), achievement.getMetricProgress());
            }
        }
        V4AchievementProgressPostRequestDto progressRequest = new V4AchievementProgressPostRequestDto(progress);
        APIAsyncClient.run(progressRequest.toAPIRequest(),  achievementResponseHandler, clientImplementation);
    }

    /**
     * Posts a single id-to-count entry; a count of 0 returns before any request is built.
     */
    private void recordCrossGameProgress(int achievementId,int progressCount){
        SparseIntArray progress = new SparseIntArray();
        if(progressCount ==0){
            return;
        }
        progress.put(achievementId, progressCount);
        V4AchievementProgressPostRequestDto progressRequest = new V4AchievementProgressPostRequestDto(progress);
        APIAsyncClient.run(progressRequest.toAPIRequest(),  achievementResponseHandler, clientImplementation);
    }

    /**
     * Shows a confirmation dialog offering to finish the achievement for its price in the
     * configured currency. Cancel logs a declined purchase; OK checks the local currency balance,
     * and when it is short shows a toast and logs a failed accepted purchase, otherwise shows a
     * cancelable spinner and sends the unlock request.
     */
    public void completeAchievementWithCurrency(Context dialogContext, final AchievementWithProgressDto achievement) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.achievements_skip_title)
                .setMessage(Application.getContext().getString(R.string.achievements_skip_message,
                                                               achievement.getPrice(), Config.CURRENCY.getName(achievement.getPrice())))
                .setCancelable(true)
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        trackPurchaseAchievement(achievement, false, false);
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The check uses the local inventory count of the currency commodity; a
                        // price equal to the balance passes.
                        if (achievement.getPrice() > InventoryManager.getInstance().getQuantity(
                                Config.CURRENCY.getCommodityId())) {
                            SafeToast.show(Application.getContext()
                                                      .getString(R.string.achievements_unable_to_debit_cost, Config.CURRENCY.getName(100)
                                                                                                          ), 0);
                            trackPurchaseAchievement(achievement, true, false);
                        } else {
                            final ProgressDialog completing = new ProgressDialog(dialogContext);
                            completing.setCancelable(true);
                            // Cancelling the spinner only logs a declined purchase; it does
                            // nothing to the request already sent.
                            completing.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override public void onCancel(DialogInterface dialogInterface) {
                                    trackPurchaseAchievement(achievement, false, false);
                                }
                            });
                            completing.setIndeterminate(true);
                            completing.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            completing.setMessage(Application.getContext().getString(R.string.achievements_skip_completing));
                            completing.show();

                            // On success the local inventory is debited and credited, an inventory
                            // refresh is forced and the raw response goes to the shared handler,
                            // which replaces the cache; on failure the shared handler's failure
                            // path runs, and either way the purchase outcome is logged.
                            APIAsyncClient.run(new AchievementUnlockWithCurrencyPostRequestDto(achievement.getId()).toAPIRequest(),
                                               new AsyncHttpResponseHandler() {
                                                   @Override
                                                   public void onSuccess(int statusCode, String content) {
                                                       completing.dismiss();

                                                       // Debit the price and credit the reward in the local inventory.
                                                       InventoryLineItem adjustment = new InventoryLineItem();
                                                       adjustment.setCommodityId(Config.CURRENCY.getCommodityId());
                                                       // The price is applied as a negative quantity: a
                                                       // price of 50 becomes an adjustment of -50.
                                                       adjustment.setQuantity(-achievement.getPrice());
                                                       InventoryManager.getInstance().adjustLocalInventory(adjustment);

                                                       InventoryLineItem credit = new InventoryLineItem();
                                                       credit.setCommodityId(achievement.getRewardCommodityId());
                                                       credit.setQuantity(achievement.getRewardQuantity());
                                                       InventoryManager.getInstance().adjustLocalInventory(credit);
                                                       InventoryManager.getInstance().populate(true);
                                                       achievementResponseHandler.onSuccess(statusCode, content);
                                                       trackPurchaseAchievement(achievement, true, true);
                                                   }

                                                   @Override
                                                   public void onFailure(Throwable error, String content) {
                                                       completing.dismiss();
                                                       achievementResponseHandler.onFailure(error, content);
                                                       trackPurchaseAchievement(achievement, true, false);
                                                   }
                                               }, clientImplementation);
                        }
                    }
                });

        builder.show();
    }

    /**
     * Shared by every request in this class. Both callbacks clear populateInProgress so a later
     * update can fetch again; success also replaces the cache, stamps lastUpdate and sends a
     * change notification.
     */
    private TypedAsyncHttpResponseHandler<V4AchievementResponseDto>
            achievementResponseHandler = new TypedAsyncHttpResponseHandler<V4AchievementResponseDto>(
            new TypeToken<APIResponse<V4AchievementResponseDto>>() {}) {
        @Override
        public void onSuccess(APIResponse<V4AchievementResponseDto> content) {
            populateInProgress = false;
            cache = content.getData();
            lastUpdate = new Date().getTime();
            notifyAchievementDataChanged();
        }

        @Override
        public void onFailure(Throwable throwable, APIResponse<V4AchievementResponseDto> response) {
            populateInProgress = false;
            // When the response carries an API error the default failure handling is skipped, and
            // code 26005 additionally shows the same unable-to-debit toast used by the OK button;
            // only failures without an API error reach super.onFailure.
            if (response != null) {
                APIError error = response.getError();
                if (error != null) {
                    if (error.getCode() == 26005) {
                        SafeToast.show(Application.getContext()
                                                  .getString(R.string.achievements_unable_to_debit_cost, Config.CURRENCY.getName(100)), 0);
                    }
                    return;
                }
            }
            super.onFailure(throwable, response);
        }
    };

    /**
     * The flag keeps at most one fetch from this method outstanding; it is cleared by either
     * callback of the shared handler, which also receives completion, progress and unlock
     * responses.
     */
    private void populateFromServer() {
        if (!populateInProgress) {
            populateInProgress = true;
            V4AchievementGetRequestDto request = new V4AchievementGetRequestDto();
            APIAsyncClient.run(request.toAPIRequest(), achievementResponseHandler, clientImplementation);
        }
    }

    /**
     * Track an occurrence of an event as it corresponds to th achievements under track.
     * Per game tracking only tracks for goals.
     */
    private int trackMetricProgressPerGame(ProgressDto progress) {
        // Only metrics belonging to a current active goal are counted; others return 0 and leave
        // the map untouched. The first event for a game stores and returns its own quantity, later
        // ones add to the stored count.
        int total = 0;
        if (progress != null) {
            boolean metricInCurrentGoals = false;
            ArrayList<AchievementWithProgressDto> goals = getActiveGoals();
            // Stops at the first active goal whose bare metric matches the event's metric.
            for(AchievementWithProgressDto goal : goals) {
                metricInCurrentGoals = progress.getMetric().equals(goal.getMetricWithoutPrefix());
                if(metricInCurrentGoals) break;
            }
            if(metricInCurrentGoals){
                // Every access to metricByGame in this class holds its monitor, including reads
                // and removals.
                synchronized (metricByGame) {
                    if (!metricByGame.containsKey(progress.getMetric())) {
                        metricByGame.put(progress.getMetric(), new HashMap<String, Integer>());
                    }
                    HashMap<String, Integer> metricCount = metricByGame.get(progress.getMetric());
                    Integer metricInitial = metricCount.get(progress.getGameId());
                    if (metricInitial == null) {
                        metricCount.put(progress.getGameId(), progress.getQuantity());
                        return progress.getQuantity();
                    } else {
                        total = metricInitial + progress.getQuantity();
                        metricCount.put(progress.getGameId(), total);
                    }
                }
            }
        }
        return total;
    }

    /**
     * Remove the ProgressDto from the table. This is used when the achievement
     * associated with the progress is completed and not to be tracked against
     * in the future. Mostly used for Goals.
     * @param progress - metric
     */
    public void removeByGameMetric(ProgressDto progress){
        // Removes only this game's entry; the metric's inner map stays in place even when it
        // becomes empty.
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
     * Returns the per-game tracked achievements that have positive progress in the given game,
     * with their progress set to that game's count.
     * @param game ID of the game.
     */
    public @NotNull ArrayList<AchievementWithProgressDto> getProgressPerGame(String game) {
        // Achievements are indexed by bare metric, so when two per-game achievements share a
        // metric only the last one in the list is considered. The returned objects are the cached
        // instances, with their progress overwritten by the game's count; counts of zero or less
        // are left out, and an empty map yields an empty list.
        ArrayList<AchievementWithProgressDto> achievementsWithProgressForThisGame =
                new ArrayList<AchievementWithProgressDto>();
        synchronized (metricByGame) {
            if (metricByGame.size() != 0) {
                // First - get only client tracks per game metrics
                ArrayList<AchievementWithProgressDto> perGameList = getClientTracksPerGameAchievements();
                HashMap<String, AchievementWithProgressDto> achievements = new HashMap<String,
                        AchievementWithProgressDto>();
                // Index them by metric.
                for (AchievementWithProgressDto achievement : perGameList) {
                    achievements.put(achievement.getMetricWithoutPrefix(), achievement);
                }
                for (String metricName : achievements.keySet()) {
                    if (metricByGame.containsKey(metricName)) {
                        HashMap<String,Integer> metricCount = metricByGame.get(metricName);
                        if (metricCount.containsKey(game)) {
                            int count = metricCount.get(game);
                            if (count > 0) {
                                AchievementWithProgressDto achievement = achievements.get(metricName);
                                achievement.setProgress(count);
                                achievementsWithProgressForThisGame.add(achievement);
                            }
                        }
                    }
                }
            }
            return achievementsWithProgressForThisGame;
        }
    }

    /**
     * Sets the per-game progress from the given achievements.
     * @param game         The game ID whose achievements will be updated.
     * @param achievements list of the updated achievements associated with the game.
     */
    public void setProgressPerGame(String game, ArrayList<AchievementWithProgressDto> achievements) {
        // Works the other way from getProgressPerGame: stores each achievement's current metric
        // progress under its bare metric for this game, creating inner maps as needed. A null list
        // does nothing, and a later achievement with the same metric overwrites an earlier one.
        if(achievements != null) {
            synchronized (metricByGame) {
                for (AchievementWithProgressDto achievement : achievements) {
                    String key = achievement.getMetricWithoutPrefix();
                    HashMap<String, Integer> metricCount = metricByGame.get(key);
                    if (metricCount == null) {
                        metricCount = new HashMap<String, Integer>();
                        metricByGame.put(key, metricCount);
                    }
                    metricCount.put(game, achievement.getMetricProgress());
                }
            }
        }
    }

    /**
     * The installed handler may consume the intent; only when it returns false is the local
     * broadcast sent.
     */
    private void notifyAchievementDataChanged() {
        Intent bIntent = new Intent(ACHIEVEMENT_CHANGE_EVENT);
        if(!handler.handleIntent(bIntent)) {
            mLocalBroadcastManager.sendBroadcast(bIntent);
        }
    }

    private void notifyAchievementComplete(AchievementWithProgressDto achievement) {
        // Logs an analytics event with the metric, title, target quantity and reward before
        // building a completion intent that carries the event code, id and JSON of the
        // achievement.
        Params params = new Params().put("Type", achievement.getInternalMetric())
                                    .put("Description",
                                         achievement.getTitle())
                                    .put("Number",
                                         achievement.getMetricQuantity())
                                    .put("RewardQuantity", achievement.getRewardQuantity());
        Application.getAnalytics().log(Analytics.MIXPANEL_achievement_claimed, params);
        Intent bIntent = new Intent(ACHIEVEMENT_CHANGE_EVENT);
        bIntent.putExtra(ACHIEVEMENT_EVENT, ACHIEVEMENT_EVENT_COMPLETED);
        bIntent.putExtra(ACHIEVEMENT_ID, achievement.getId());
        bIntent.putExtra(ACHIEVEMENT_JSON, JsonParser.getSerializingInstance().toJson(achievement));
        if(!handler.handleIntent(bIntent)) {
            mLocalBroadcastManager.sendBroadcast(bIntent);
        }
    }

    /**
     * Logs a skip-goal analytics event in which accept records whether the user confirmed and
     * success whether the unlock request succeeded, together with the price, the currency held and
     * the achievement's description, type and target quantity.
     */
    private void trackPurchaseAchievement(AchievementWithProgressDto achievement, boolean accept, boolean success) {
        Application.getAnalytics().log(Analytics.ACHIEVEMENT_skip_goal, new Params()
                .put("Accept", accept)
                .put("Success", success)
                .put("Price", achievement.getPrice())
                .put("CurrencyHeld", InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityId()))
                .put("Description", achievement.getDescription())
                .put("Type", achievement.getType().getValue())
                .put("Quantity", achievement.getMetricQuantity()));
    }

    /**
     * The handler sees both change and completion intents; returning true from it suppresses the
     * broadcast.
     */
    public void setHandler(IntentHandler handler) {
        this.handler = handler;
    }
}
