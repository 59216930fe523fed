/*
 * Connects the game manager's operations to server calls, keeping the local game and summary
 * caches in step with the results. Each action, such as a forfeit, decline, turn, do-over or game
 * creation, goes to ApiGameUtils with a callback. On success that callback saves the returned
 * game, posts a game-updated event and then hands the caller only the game id. The two event-bus
 * handlers form a loop: a game-list update fetches any stale full game, and a game newer than its
 * summary triggers a summary refresh. Summary fetching merges server data with cached flags,
 * clears state for finished or removed games, and ends by posting a game-list update.
 */
package com.renvifen.core.game.manager.impls;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.game.manager.interfaces.ApiLoadSummariesListener;
import com.renvifen.core.game.manager.interfaces.ApiTurnPostListener;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.game.manager.utils.ApiGameUtils;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v2.requests.NudgeRequest;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.newGameMenu.api.v2.DoOverStatus;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.scratchers.ScratcherController;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;

import android.widget.Toast;

import java.util.Date;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Helpers such as save, getGame, getSummary, saveSummary and the post methods are called without
 * qualification from both instance and static methods, so they are static members reachable from
 * this class.
 */
public class ApiGameManager extends BaseGameManager {

    public ApiGameManager() {
        // Registering on the bus is what lets the two onEventMainThread handlers below receive
        // game-list and game-updated events.
        Application.getEventBus().register(this);
    }

    @Override
    public void rematch(DiceGame game, Enums.StartContext startContext, LoadGameListener listener) {
        // A rematch does not reuse the old game; it creates a new game against the same opponent
        // id through the shared getListener path.
        createGame(game.getOpponentId(), startContext, listener);
    }

    @Override
    public void forfeit(DiceGame game, long stateVersion, final TurnPostListener listener) {
        // The state version goes to the server with the forfeit. On a conflict the server's
        // current game is saved and broadcast before the caller hears of the conflict, so the UI
        // shows the server's state rather than the local one.
        ApiGameUtils.forfeit(game, stateVersion, new ApiTurnPostListener() {
            @Override
            public void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> prizes, PVPStatsGetResponse pvpStatistics, EndGameRewardContext endGameRewardContext) {
                // Saving comes before posting because the GameUpdatedEvent handler reads the game
                // back from the cache with getGame.
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), completedAchievements, prizes, pvpStatistics, endGameRewardContext);

                // The game-ended analytics event is logged only when shouldFire accepts the game,
                // and only after the caller has been notified.
                if(LeanPlumEvents.GameEnded.shouldFire(game)) {
                    Application.getAnalytics().log(new LeanPlumEvents.GameEnded(game));
                }
            }

            @Override
            public void onConflict(DiceGame game, FailureReason reason) {
                save(game);
                postGameUpdated(game);
                listener.onConflict(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason reason) {
                // On plain failure nothing is saved or posted; only the reason is forwarded.
                listener.onFailure(reason);
            }
        });
    }

    @Override
    public void decline(DiceGame game, final TurnPostListener listener) {
        // Follows the same save, post and notify order as forfeit, but logs no game-ended
        // analytics event.
        ApiGameUtils.decline(game, new ApiTurnPostListener() {
            @Override
            public void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> prizes, PVPStatsGetResponse pvpStatistics, EndGameRewardContext endGameRewardContext) {
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), completedAchievements, prizes, pvpStatistics, endGameRewardContext);
            }

            @Override
            public void onConflict(DiceGame game, FailureReason reason) {
                save(game);
                postGameUpdated(game);
                listener.onConflict(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason reason) {
                listener.onFailure(reason);
            }
        });
    }

    @Override
    public void playTurn(DiceGame game, DiceState dicestate, final TurnPostListener listener) {
        // Unlike forfeit and decline, a posted turn also updates ranked-play state when the game
        // is ranked.
        ApiGameUtils.playTurn(game, dicestate, new ApiTurnPostListener() {
            @Override
            public void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> prizes, PVPStatsGetResponse pvpStatistics, EndGameRewardContext endGameRewardContext) {
                if(game.isRanked()) {
                    // The ranked manager is told about the turn before the game is saved and
                    // broadcast.
                    RankedPlayManager.getInstance().onTurnPosted(game);
                }
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), completedAchievements, prizes, pvpStatistics, endGameRewardContext);

                if(LeanPlumEvents.GameEnded.shouldFire(game)) {
                    Application.getAnalytics().log(new LeanPlumEvents.GameEnded(game));
                }
            }

            @Override
            public void onConflict(DiceGame game, FailureReason reason) {
                save(game);
                postGameUpdated(game);
                listener.onConflict(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason reason) {
                listener.onFailure(reason);
            }
        });
    }

    @Override
    public void requestDoOver(final DiceGame game, boolean byScratcher, final TurnPostListener listener) {
        ScratcherController.getScratcherCount();
        final DoOverStatus doOverStatus = game.getDevicePlayer().getDoOverStatus();

        // The do-over cost is deducted locally before the request, and only when no free do-overs
        // remain and no global free one is available. For example, with 0 free and a cost of 5,
        // the inventory for the cost commodity is adjusted by -5 now.
        if (doOverStatus != null && doOverStatus.getFreeNumberAvailable() == 0 && !doOverStatus.hasGlobalFreeDoOver()) {
            InventoryManager.adjust(doOverStatus.getCostCommodityKey(), doOverStatus.getCostCommodityCategoryKey(), -doOverStatus.getCost());
        }

        ApiGameUtils.requestDoOver(game, byScratcher, new ApiTurnPostListener() {
            // Captured when the callback is built, from the same status object that was read
            // before the request.
            boolean usedGlobalFreeDoOver = doOverStatus != null && doOverStatus.hasGlobalFreeDoOver();

            public void onConflict(DiceGame game, FailureReason reason) {
                // The same condition as the up-front charge is checked again, so a conflict
                // refunds exactly what was deducted: -5 then +5 nets to zero.
                if (doOverStatus != null && doOverStatus.getFreeNumberAvailable() == 0 && !doOverStatus.hasGlobalFreeDoOver()) {
                    InventoryManager.adjust(doOverStatus.getCostCommodityKey(), doOverStatus.getCostCommodityCategoryKey(), doOverStatus.getCost());
                }

                save(game);
                postGameUpdated(game);
                listener.onConflict(game.getGameId());
            }

            @Override
            public void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> prizes, PVPStatsGetResponse pvpStatistics, EndGameRewardContext endGameRewardContext) {
                // Towers are refetched with true only when a global free do-over was used for this
                // request.
                if (usedGlobalFreeDoOver) {
                    DiceMasterManager.getInstance().fetchTowers(true);
                }

                // Ranked games notify the ranked manager before the save, as in playTurn.
                if (game.isRanked()) {
                    RankedPlayManager.getInstance().onTurnPosted(game);
                }

                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), completedAchievements, prizes, pvpStatistics, endGameRewardContext);
            }

            @Override
            public void onFailure(FailureReason reason) {
                // Failure refunds the up-front charge under the same condition but, unlike a
                // conflict, saves nothing.
                if (doOverStatus != null && doOverStatus.getFreeNumberAvailable() == 0 && !doOverStatus.hasGlobalFreeDoOver()) {
                    InventoryManager.adjust(doOverStatus.getCostCommodityKey(), doOverStatus.getCostCommodityCategoryKey(), doOverStatus.getCost());
                }

                listener.onFailure(reason);
            }
        });
    }

    /**
     * Only remote summaries are checked. A full game is fetched when none is cached or the cached
     * one is older: summary version 7 against cached version 5 fetches, while equal versions fetch
     * nothing.
     */
    public void onEventMainThread(GameListUpdatedEvent event) {
        for (DiceGameSummary summary : getSummaries()) {
            if (!summary.isLocal()) {
                DiceGame game = getGame(summary.getGameId());
                if (game == null || game.getVersion() < summary.getVersion()) {
                    fetchGame(summary.getGameId());
                }
            }
        }
    }

    public void onEventMainThread(GameUpdatedEvent event) {
        DiceGameSummary summary = getSummary(event.gameId);
        DiceGame game = getGame(event.gameId);

        // Summaries are refreshed when none is cached or the cached summary is older than the
        // game. Games whose isDms() returns true never trigger a refresh here.
        if (summary == null || summary.getVersion() < game.getVersion()) {
            if (!game.isDms()) {
                fetchSummaries();
            }
        }
    }

    public static void fetchGame(final String gameId) {
        ApiGameUtils.fetchGame(gameId, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game, List<Prize> prizes) {
                // The cached copy is looked up before the fetched game is saved over it.
                DiceGame cachedGame = getGame(gameId);
                // The value returned by chatExploitPrevention replaces the fetched game, so that
                // value is what gets saved and posted.
                game = ApiGameUtils.chatExploitPrevention(game, cachedGame);

                // Opponent equipped dice are acquired before the save, so the cached game already
                // carries them.
                game.acquireOpponentEquippedDice();

                save(game);
                postGameUpdated(game);
            }

            @Override
            public void onFailure(FailureReason reason) {
                // A failed load shows a long toast and leaves the cache unchanged.
                SafeToast.show(Res.getString(R.string.error_game_load), Toast.LENGTH_LONG);
            }
        });
    }

    public static void fetchSummaries() {
        // Without credentials this returns before any request and posts no game-list update.
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping game summary fetch without credentials");
            return;
        }

        Timber.d("fetching");
        // The cached summaries go along with the request, and the callback receives two separate
        // lists: updated summaries and removed summaries.
        ApiGameUtils.fetchSummaries(getSummaries(), new ApiLoadSummariesListener() {
            @Override
            public void onSummaries(List<DiceGameSummary> updatedSummaries, List<DiceGameSummary> removedSummaries) {
                Timber.d("fetched");
                for (DiceGameSummary summary : updatedSummaries) {
                    DiceGameSummary cachedSummary = getSummary(summary.getGameId());
                    // For a summary already in the cache, the local id, game id and
                    // unclaimed-reward flag are copied from the cached copy over whatever the
                    // server sent.
                    if (cachedSummary != null) {
                    	summary.setId(cachedSummary.getId());
                        summary.setGameId(cachedSummary.getGameId());
                        summary.setIsCompletedWithUnclaimedReward(cachedSummary.isCompletedWithUnclaimedReward());

                        // Matches a game that has just finished: the server now gives a game-over
                        // date, but the cached summary had none.
                        if (summary.getGameOverDate() != null && cachedSummary.getGameOverDate() == null) {
                            // A summary whose status is 2 skips the reward flag and the analytics,
                            // but still has its cached game cleared below.
                            if (summary.getStatus() != 2) {
                                //only show eog for non sit and go, non tournament games where this user is player 1
                                if (!summary.isSitAndGoGame() && !summary.isTournament() && summary.getPlayer1().getUserId() == Preferences.getInstance().getUserId()) {
                                    summary.setIsCompletedWithUnclaimedReward(true);
                                }
                                Application.getAnalytics().log(new OtherEvents.GameOver(summary.getGameId()));
                                // The game-completed limited event is recorded once for each newly
                                // finished game seen in this branch.
                                LimitedEvent.occur("GAME_COMPLETED");
                            }

                            //clear out the cached game state
                            DiceGame game = getGame(summary.getGameId());
                            if (game != null) {
                                // Once a game is over, its cached full game state is dropped and
                                // only the summary is kept.
                                clearCachedGame(game.getGameId());
                            }
                        }
                    } else {
                        // A summary seen for the first time that is already over gets the reward
                        // flag only when SpecialEventManager has a reward id for the game. No
                        // analytics are logged and no game is cleared in this branch.
                        if (summary.getGameOverDate() != null) {
                            if (summary.getStatus() != 2) {
                                //only show eog for non sit and go, non tournament games where this user is player 1
                                if (!summary.isSitAndGoGame() && !summary.isTournament() && summary.getPlayer1().getUserId() == Preferences.getInstance().getUserId()) {
                                    if (SpecialEventManager.getInstance().getRewardIdForGame(summary.getGameId())!=null) {
                                        summary.setIsCompletedWithUnclaimedReward(true);
                                    }
                                }
                            }
                        }
                    }

                    // Every updated summary is saved, whichever branch it took, with its merged
                    // flags.
                    saveSummary(summary);

                    //make sure user exists that matches summary
                    User user = ApiGameUtils.UserForDiceGameSummaryFunction.evaluate(summary);
                    User.save(user);
                }

                //set up chat rooms
                for (DiceGameSummary summary : updatedSummaries) {
                    Chat.getRoomForGameSummary(summary).setUnreadCount(summary.getUnreadMessageCount());
                }

                // Removed games lose both their cached summary and their cached full game.
                for (DiceGameSummary summary : removedSummaries) {
                    clearCachedSummary(summary.getGameId());
                    clearCachedGame(summary.getGameId());
                }

                // Posting this event runs this class's GameListUpdatedEvent handler, which then
                // fetches any full games that are now stale.
                postGameListUpdated();
            }

            @Override
            public void onFailure(FailureReason reason) {
                // The same event is posted on failure, so the list handler runs again against the
                // unchanged cache.
                postGameListUpdated();
            }
        });
    }

    public static void createTournamentGame(String requestor, int expectedEntryCost, CommodityKey expectedCommodityKey, boolean customizeOk, Enums.StartContext context,
                                            final LoadGameListener listener) {
        // Tournament creation uses its own callback rather than getListener, so no game-started
        // analytics event is logged, and the prizes are ignored.
        ApiGameUtils.createTournamentGame(requestor, expectedEntryCost, expectedCommodityKey, customizeOk, context, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game, List<Prize> prizes) {
                save(game);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason reason) {
                listener.onFailure(reason);
            }
        });
    }

    public static void createSitAndGoGame(int tier, int expectedEntryCost, CommodityKey expectedCommodityKey, Enums.StartContext context,
                                            final LoadGameListener listener) {
        // Sit-and-go creation follows the tournament pattern: save, post, notify, with no
        // analytics.
        ApiGameUtils.createSitAndGoGame(tier, expectedEntryCost, expectedCommodityKey, context, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game, List<Prize> prizes) {
                save(game);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason reason) {
                listener.onFailure(reason);
            }
        });
    }

    public static void createRandomGame(final LoadGameListener listener) {
        // Random games also skip the game-started analytics event that getListener would log.
        ApiGameUtils.createRandomGame(new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game, List<Prize> prizes) {
                save(game);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason reason) {
                listener.onFailure(reason);
            }
        });
    }

    public static void createPhantomGame(final String facebookId, final LoadGameListener listener) {
        ApiGameUtils.createPhantomGame(facebookId, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game, List<Prize> incentives) {
                save(game);
                // The returned incentives are stored under the game id before the update is
                // posted, so handlers of that event can already find them.
                IncentiveMap.getSavedInstance().put(game.getGameId(), incentives);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason reason) {
                listener.onFailure(reason);
            }
        });
    }

    public static void createGame(String opponentFullName, Enums.StartContext context, LoadGameListener listener) {
        // This static overload takes an opponent name instead of an id and shares the getListener
        // callback.
        ApiGameUtils.createGame(opponentFullName, context, getListener(listener));
    }

    @Override
    public void createGame(long opponentId, Enums.StartContext context, LoadGameListener listener) {
        ApiGameUtils.createGame(opponentId, context, getListener(listener));
    }

    @Override
    public void createPromotedBuddyGame(long opponentId, Enums.StartContext context, LoadGameListener listener) {
        ApiGameUtils.createPromotedBuddyGame(opponentId, context, getListener(listener));
    }

    @Override
    public void createMotdGame(long opponentId, Enums.StartContext context, LoadGameListener listener) {
        ApiGameUtils.createMotdGame(opponentId, context, getListener(listener));
    }

    public static void createRankedGame(String rankedSeasonId, int expectedEntryCost, CommodityKey expectedCommodityKey, final LoadGameListener listener) {
        SeasonWrapper season = RankedPlayManager.getInstance().getSeason(rankedSeasonId);
        // The game is refused locally, with no request, when the season is unknown or the active
        // ranked games already reach the season's maximum. With a maximum of 3 and 3 active games,
        // the listener gets a failure at once.
        if(season==null || season.getSeason().getMaxOpenGames() <= RankedPlayManager.getInstance().getActiveGameCount()) {
            // ranked game limit reached
            APIError error = new APIError();
            error.setCode(54005);
            error.setHttpCode(400);
            // The failure is built as an API error, so callers handle it like one returned by the
            // server.
            FailureReason fail = new FailureReason(FailureReason.FailureType.API_ERROR, error);
            listener.onFailure(fail);

        } else {
            ApiGameUtils.createRankedGame(rankedSeasonId,expectedEntryCost, expectedCommodityKey, getListener(listener));
        }
    }

    /**
     * Shared callback for the opponent-based and ranked creation paths: it saves, posts, notifies
     * the caller and then logs a game-started analytics event.
     */
    private static ApiLoadGameListener getListener( final LoadGameListener listener) {
        return new ApiLoadGameListener() {
             @Override
             public void onGame(DiceGame game, List<Prize> incentives) {
                 save(game);
                 postGameUpdated(game);
                 listener.onGame(game.getGameId());

                 Application.getAnalytics().log(new LeanPlumEvents.PvpGameStarted());
             }

             @Override
             public void onFailure(FailureReason reason) {
                 listener.onFailure(reason);
             }
         };
    }

    public static void nudge(final String gameId) {
        // The last-nudge date is saved locally before the request is sent, so it stays set even if
        // the nudge later fails.
        DiceGameSummary summary = getSummary(gameId);
        if (summary != null) {
            summary.setLastNudge(new Date());
            saveSummary(summary);
        }

        NudgeRequest request = new NudgeRequest(gameId);
        APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<JsonElement>(new TypeToken<APIResponse<JsonElement>>() {
        }.getType()) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<JsonElement> content) {
                SafeToast.show(R.string.fragment_gamelist_nudge_nudge_sent, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(APIResponse<JsonElement> response) {

                // Defaults to the generic nudge error text.
                String text = Application.getContext().getString(R.string.fragment_gamelist_error_nudge);
                APIError error = response.getError();
                if (error != null) {
                    // For error codes 6010, 6011 and 6012 the server's own message is shown
                    // instead of the generic text.
                    if (error.getCode() == 6011 || error.getCode() == 6010 || error.getCode() == 6012) {
                        text = error.getMessage();
                    }
                }
                SafeToast.show(text, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Turns off the end-of-game overlay flag on the cached summary; it does nothing when the game
     * has no cached summary.
     */
    public static void onGameOverMomentShown(String gameId) {
        DiceGameSummary summary = getSummary(gameId);
        if (summary != null) {
            summary.setShowEndOfGameOverlay(false);
            saveSummary(summary);
        }
    }
    /**
     * Clears the unclaimed-reward flag that fetchSummaries sets when a finished game is first
     * seen, so the reward prompt is not shown again.
     */
    public static void onEogoShown(String gameId) {
        DiceGameSummary summary = getSummary(gameId);
        if (summary != null) {
            summary.setIsCompletedWithUnclaimedReward(false);
            saveSummary(summary);
        }
    }
}
