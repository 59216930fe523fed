/*
 * Sends turn, do-over, rewind, resurrect, pay-ahead and load requests for tower-based games and
 * applies each server reply locally. Every returned game first passes through prepareGame, which
 * resets the active player's local turn state and stamps the tower id. The game is then saved, the
 * tower's TowerController status is updated when one is registered, and a listener, callback or
 * event-bus event is notified. Turn posting reports the intermediate game at once, then after a
 * two-second delay applies the next and final games. Do-overs charge their currency cost before
 * the request and refund it on conflict or failure. Create, rematch, decline and forfeit do
 * nothing.
 */
package com.renvifen.core.game.manager.impls;

import android.os.Handler;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.requests.DmsDoOverPostRequest;
import com.renvifen.core.dicemaster.api.requests.DmsDoOverPostResponse;
import com.renvifen.core.dicemaster.api.requests.DmsGetGameRequest;
import com.renvifen.core.dicemaster.api.requests.DmsGetGameResponse;
import com.renvifen.core.dicemaster.api.requests.DmsPayAheadRequest;
import com.renvifen.core.dicemaster.api.requests.DmsResurrectRequest;
import com.renvifen.core.dicemaster.api.requests.DmsResurrectResponse;
import com.renvifen.core.dicemaster.api.requests.DmsRewindRequest;
import com.renvifen.core.dicemaster.api.requests.DmsRewindResponse;
import com.renvifen.core.dicemaster.api.requests.DmsTurnPostRequest;
import com.renvifen.core.dicemaster.api.requests.DmsTurnPostResponse;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.game.manager.interfaces.ApiTurnPostListener;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.game.manager.utils.ApiGameUtils;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.newGameMenu.api.v2.DoOverStatus;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.analytics.LeanPlumEvents;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds no instance state; besides the overridden no-ops, all work goes through static helpers and
 * anonymous response handlers that capture the tower id and a listener.
 */
public class MasterGameManager extends BaseGameManager {

    /**
     * Delay of 2000 ms between reporting the intermediate turn result and applying the final game
     * and tower status in getTurnHandler.
     */
    private static final long MASTER_PLAY_DELAY = TimeUnit.SECONDS.toMillis(2);

    /**
     * Does nothing and never calls the listener, so a caller waiting on it gets no callback;
     * forfeit below behaves the same way.
     */
    @Override
    public void decline(DiceGame game, TurnPostListener listener) {
        // No-op
    }

    @Override
    public void forfeit(DiceGame game, long stateVersion, TurnPostListener listener) {
        // No-op
    }

    @Override
    public void playTurn(final DiceGame deviceGame, final DiceState deviceState, final TurnPostListener listener) {
        // The whole device game is sent along with its tower id.
        DmsTurnPostRequest req = new DmsTurnPostRequest(deviceGame.getTowerId(), deviceGame);
        APIRequest apiReq = req.toAPIRequest()
                .withLoggingEnabled(true);
        // The inner listener receives full DiceGame objects from getTurnHandler and passes only
        // game ids on to the caller's TurnPostListener.
        apiReq.setHttpResponseHandler(getTurnHandler(deviceGame.getTowerId(), new ApiTurnPostListener() {
            @Override
            public void onTurnPosted(DiceGame game,
                                     List<AchievementWithProgressDto> completedAchievements,
                                     Map<String, List<Prize>> communityEventRewards,
                                     PVPStatsGetResponse pvpStatistics, EndGameRewardContext rewardContext) {

                // The game is saved and the update is posted before the caller is told, so the
                // caller sees the stored state when it reacts.
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), completedAchievements, communityEventRewards, pvpStatistics, rewardContext);

                // The game-ended analytics event is logged only when shouldFire accepts this game.
                if (LeanPlumEvents.GameEnded.shouldFire(game)) {
                    Application.getAnalytics().log(new LeanPlumEvents.GameEnded(game));
                }
            }

            @Override
            public void onConflict(DiceGame game, FailureReason reason) {
                // Even on conflict the server's copy replaces the local one before the caller is
                // notified.
                save(game);
                postGameUpdated(game);
                // If the server's player 1 score and turn count both equal the device's, the turn
                // had already been recorded, and this counts as success. For example, the device
                // posts turn 4 with score 120 and the server also reports turn 4 with score 120,
                // so onTurnPosted is called with null extras.
                if (game.getPlayer1().getScore() == deviceGame.getPlayer1().getScore() &&
                        game.getPlayer1().getTurnCount() == deviceGame.getPlayer1().getTurnCount()) {
                    listener.onTurnPosted(game.getGameId(), null, null, null, null); // marking order out of sync as success
                } else {
                    // Picks a distinct exception subclass by API error code so analytics can tell
                    // the conflicts apart. The apiError is set here because getTurnHandler calls
                    // onConflict only after it has checked that the error is non-null.
                    switch (reason.apiError.getCode()) {
                        case 6016:
                            Application.getAnalytics().log(new WrongGameConflictException());
                            break;
                        case 6017:
                            Application.getAnalytics().log(new TurnOOSGameConflictException());
                            break;
                        case 52002:
                            Application.getAnalytics().log(new NotYetPlayableConflictException());
                            break;
                        default:
                            Application.getAnalytics().log(new GameConflictException());
                            break;
                    }

                    // Reached only when the server state differs from the device state.
                    listener.onConflict(game.getGameId());
                }
            }

            @Override
            public void onFailure(FailureReason reason) {
                // Passed through unchanged; no local state is touched on failure.
                listener.onFailure(reason);
            }
        }));

        //Inventory
        BatchedRequest batchedRequestWithInventoryBadge = InventoryManager.batchWithInventoryUpdate(apiReq);
        // The turn request is batched with an inventory update and queued, instead of being run
        // alone.
        APIAsyncClient.getHttpClient().enqueue(batchedRequestWithInventoryBadge);
    }

    @Override
    public void requestDoOver(final DiceGame deviceGame, boolean preValidate, final TurnPostListener listener) {
        // The bonus-roll flag is sent as 1 or 0.
        final DmsDoOverPostRequest req = new DmsDoOverPostRequest(deviceGame.getTowerId(),
                deviceGame.getGameId(),
                deviceGame.isUsedBonusRoll() ? 1 : 0);
        // May be null, and every use below checks for that before reading it.
        final DoOverStatus doOverStatus = deviceGame.getDevicePlayer().getDoOverStatus();

        //If the doOverStatus exists and has a currency based cost, decrement it now as it will be removed
        if (doOverStatus != null && doOverStatus.getFreeNumberAvailable() == 0 && !doOverStatus.hasGlobalFreeDoOver()) {
            // Charges the cost before the request is sent, but only when no free do-overs remain
            // and no global free do-over exists. For example, with cost 10 the commodity is
            // adjusted by -10 now and by +10 if the request later conflicts or fails.
            InventoryManager.adjust(doOverStatus.getCostCommodityKey(), doOverStatus.getCostCommodityCategoryKey(), -doOverStatus.getCost());
        }

        APIRequest apiReq = req.toAPIRequest();

        TypedAsyncHttpResponseHandler handler = getDoOverHandler(deviceGame.getTowerId(), new ApiTurnPostListener() {
            // Captured when the handler is built, before any response arrives, so onTurnPosted
            // knows whether to consume the global free do-over.
            final boolean usedGlobalFreeDoOver = doOverStatus != null && doOverStatus.hasGlobalFreeDoOver();
            // Repeats the charging condition, so a refund is made only in the same case where a
            // charge was made.
            private void refundDoOverCost() {
                if (doOverStatus != null && doOverStatus.getFreeNumberAvailable() == 0 && !doOverStatus.hasGlobalFreeDoOver()) {
                    InventoryManager.adjust(doOverStatus.getCostCommodityKey(), doOverStatus.getCostCommodityCategoryKey(), doOverStatus.getCost());
                }
            }

            @Override
            public void onTurnPosted(DiceGame game,
                                     List<AchievementWithProgressDto> completedAchievements,
                                     Map<String, List<Prize>> communityEventRewards,
                                     PVPStatsGetResponse pvpStatistics, EndGameRewardContext rewardContext) {
                // The global free do-over is removed only after the server accepts the do-over.
                if (usedGlobalFreeDoOver) {
                    GameManager.removeGlobalFreeDoOver();
                }
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), completedAchievements, communityEventRewards, pvpStatistics, rewardContext);
            }

            @Override
            public void onConflict(DiceGame game, FailureReason reason) {
                // Refunds first, then saves and posts the server's conflicting game.
                refundDoOverCost();
                save(game);
                postGameUpdated(game);

                listener.onConflict(game.getGameId());

            }

            @Override
            public void onFailure(FailureReason reason) {
                // Refunds before reporting the failure; no game is saved because none was
                // returned.
                refundDoOverCost();
                listener.onFailure(reason);
            }
        });

        // With preValidate the request is batched with a claimables update and queued; otherwise
        // it runs alone with the same handler.
        if (preValidate) {
            apiReq.setHttpResponseHandler(handler);
            BatchedRequest request = SpecialEventManager.getInstance().batchWithClaimablesUpdate(apiReq);
            APIAsyncClient.getHttpClient().enqueue(request);
        } else {
            APIAsyncClient.run(apiReq, handler);
        }
    }

    @Override
    public void rematch(DiceGame game, Enums.StartContext startContext, LoadGameListener listener) {
        // No-op
    }

    @Override
    public void createPromotedBuddyGame(long opponentId, Enums.StartContext startContext, LoadGameListener listener) {
        // No-op
    }

    @Override
    public void createMotdGame(long opponentId, Enums.StartContext startContext, LoadGameListener listener) {
        // No-op
    }

    @Override
    public void createGame(long opponentId, Enums.StartContext startContext, LoadGameListener listener) {
        // No-op
    }

    // Special actions for DMS

    public interface RewindListener {
        /**
         * Receives the id of the rewound game taken from the server reply.
         */
        public void onRewindSuccess(String gameId);
        /**
         * Called after the base handler's own failure or error handling.
         */
        public void onRewindFailed();
    }

    /**
     * On success the rewound game is prepared, saved and the tower status updated before the
     * listener is told.
     */
    public static void rewindGame(final DiceGame game, final RewindListener rewindListener) {
        APIAsyncClient.run(
                new DmsRewindRequest(game.getTowerId(), game.getGameId()),
                new TypedAsyncHttpResponseHandler<DmsRewindResponse>(new TypeToken<APIResponse<DmsRewindResponse>>() {
                }) {
                    @Override
                    public void onSuccess(int httpStatus, APIResponse<DmsRewindResponse> content) {
                        // Uses the original game's tower id, since prepareGame overwrites the
                        // returned game's tower id.
                        DiceGame rewoundGame = prepareGame(game.getTowerId(), content.getData().getGame());
                        save(rewoundGame);
                        // The rewound game's tower id is the one prepareGame just set, so this
                        // finds the same tower as the request.
                        TowerController towerController = DiceMasterManager.getInstance().getTower(rewoundGame.getTowerId());
                        if (towerController != null) {
                            towerController.setStatus(content.getData().getTowerStatus());
                        }
                        rewindListener.onRewindSuccess(rewoundGame.getGameId());
                    }

                    @Override
                    public void onFailure(APIResponse content) {
                        super.onFailure(content);
                        rewindListener.onRewindFailed();
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        rewindListener.onRewindFailed();
                    }
                });
    }

    /**
     * Reports no callback; success is announced only through the event bus, and failures only
     * reach the base handler.
     */
    public static void resurrectGame(final DiceGame game, boolean through24Hours) {
        APIAsyncClient.run(
                new DmsResurrectRequest(game.getTowerId(), game.getGameId(), through24Hours),
                new TypedAsyncHttpResponseHandler<DmsResurrectResponse>(new TypeToken<APIResponse<DmsResurrectResponse>>() {
                }) {
                    @Override
                    public void onSuccess(int httpStatus, APIResponse<DmsResurrectResponse> content) {
                        DiceGame resurrected = prepareGame(game.getTowerId(), content.getData().getGame());
                        save(resurrected);
                        TowerController towerController = DiceMasterManager.getInstance().getTower(game.getTowerId());
                        if (towerController != null) {
                            towerController.setStatus(content.getData().getTowerStatus());
                        }
                        // Carries both the old game id and the resurrected game's id, so
                        // subscribers can replace one with the other.
                        Application.getEventBus().post(new DmsGameResurrectEvent(game.getTowerId(), game.getGameId(), resurrected.getGameId()));
                    }

                    @Override
                    public void onFailure(APIResponse content) {
                        // Only the base handling runs, so no event is posted on failure.
                        super.onFailure(content);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                    }
                });
    }

    public interface PayAheadGameCallback {
        public void onSuccess(String newGameId);
        public void onFailure();
    }
    /**
     * The callback is optional and null-checked. The reply is parsed as a get-game response
     * holding the new game and tower status.
     */
    public static void payAheadGame(final String towerId, String gameId, final PayAheadGameCallback callback) {
        APIAsyncClient.run(
                new DmsPayAheadRequest(towerId, gameId),
                new TypedAsyncHttpResponseHandler<DmsGetGameResponse>(new TypeToken<APIResponse<DmsGetGameResponse>>() {}) {

                    @Override
                    public void onSuccess(int httpStatus, APIResponse<DmsGetGameResponse> content) {
                        TowerController towerController = DiceMasterManager.getInstance().getTower(towerId);
                        // prepareGame mutates and returns the same response game, so the id read
                        // below matches the saved game.
                        DiceGame game = prepareGame(towerId, content.getData().getGame());
                        save(game);
                        if (towerController != null) {
                            towerController.setStatus(content.getData().getTowerStatus());
                        }
                        if (callback != null) {
                            callback.onSuccess(content.getData().getGame().getGameId());
                        }
                    }

                    // Only API failures reach the callback here; transport errors go to the base
                    // onError, which does not call it.
                    @Override
                    public void onFailure(APIResponse<DmsGetGameResponse> content) {
                        super.onFailure(content);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Loads the current game of a tower; the listener is optional.
     */
    public static void fetchGame(final String towerId, final ApiLoadGameListener apiListener) {
        APIRequestWrapper req = new DmsGetGameRequest(towerId);
        APIAsyncClient.run(req.toAPIRequest(), getLoadHandler(towerId, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game, List<Prize> incentives) {

                // Acquire the opponent's equipped dice.
                game.acquireOpponentEquippedDice();
                ApiGameUtils.chatExploitPrevention(game, getGame(game.getGameId()));
                save(game);
                postGameUpdated(game);
                // The incentives are always null here, because getLoadHandler passes null.
                if (apiListener != null) apiListener.onGame(game, incentives);
            }

            @Override
            public void onFailure(FailureReason reason) {
                if (apiListener != null) apiListener.onFailure(reason);
            }
        }));
    }

    /**
     * Turns a get-game reply into a prepared game, or into a FailureReason carrying a
     * GameNotCreatedReason.
     */
    private static TypedAsyncHttpResponseHandler<DmsGetGameResponse> getLoadHandler(final String towerId, final ApiLoadGameListener listener) {
        return new TypedAsyncHttpResponseHandler<DmsGetGameResponse>(new TypeToken<APIResponse<DmsGetGameResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<DmsGetGameResponse> content) {
                // A reply with no data or no game is routed through this handler's own onFailure,
                // so it maps to a reason like any API failure.
                if (content.getData() == null) {
                    onFailure(content);
                } else {
                    DiceGame game = content.getData().getGame();
                    if (game == null) {
                        onFailure(content);
                    } else {
                        // The tower status is updated only when that tower is registered, but the
                        // listener is called either way.
                        TowerController towerController = DiceMasterManager.getInstance().getTower(towerId);
                        if (towerController != null) {
                            towerController.setStatus(content.getData().getTowerStatus());
                        }
                        listener.onGame(prepareGame(towerId, game), null);
                    }
                }
            }

            @Override
            public void onFailure(APIResponse<DmsGetGameResponse> content) {
                // Checks run in order. A 202 status means WAITING_FOR_OPPONENT; no error means
                // NETWORK_ERROR; error HTTP 409 means DUPLICATE and 404 means USER_NOT_FOUND;
                // anything else gives null. For example, a 200 reply with an error HTTP code of
                // 500 yields a null reason.
                GameNotCreatedReason reason = content.getStatusCode() ==
                        202 ? GameNotCreatedReason.WAITING_FOR_OPPONENT : (
                        content.getError() == null ? GameNotCreatedReason.NETWORK_ERROR : (
                                content.getError().getHttpCode() == 409 ? GameNotCreatedReason.DUPLICATE : (
                                        content.getError().getHttpCode() == 404 ? GameNotCreatedReason.USER_NOT_FOUND :
                                                null)));
                // The failure type is always API_ERROR, even when the mapped reason is
                // NETWORK_ERROR.
                listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR,
                        content.getError(),
                        reason));
            }

            @Override
            public void onError(Throwable error) {

                // Transport errors carry no API error, only a NETWORK_ERROR reason.
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR,
                        null, GameNotCreatedReason.NETWORK_ERROR));
            }
        };
    }

    /**
     * Runs a two-stage update: the intermediate game and status are reported now, and the next and
     * final state are applied after MASTER_PLAY_DELAY.
     */
    private static TypedAsyncHttpResponseHandler getTurnHandler(final String towerId, final ApiTurnPostListener listener) {
        return new TypedAsyncHttpResponseHandler<DmsTurnPostResponse>(new TypeToken<APIResponse<DmsTurnPostResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<DmsTurnPostResponse> content) {

                // The reply data is used without a null check.
                final DmsTurnPostResponse data = content.getData();
                final DiceGame game = MasterGameManager.prepareGame(towerId, data.getIntermediateGame());
                TowerController towerController = DiceMasterManager.getInstance().getTower(towerId);
                // When the tower is not registered, nothing is applied and the listener is never
                // called.
                if (towerController != null) {
                    towerController.setStatus(data.getIntermediateStatus());
                    List<AchievementWithProgressDto> completedAchievements = data.getCompletedAchievements();
                    // Only completed achievements are passed; the reward and stats arguments are
                    // null.
                    listener.onTurnPosted(game,
                            completedAchievements,
                            null,
                            null, null);
                    // The no-argument Handler binds to the calling thread's Looper, so the
                    // runnable runs on that thread after the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The tower is looked up again because it may be gone after the delay;
                            // if so, the next and final games are not saved.
                            TowerController towerController = DiceMasterManager.getInstance().getTower(towerId);
                            if (towerController != null) {
                                // The next game, when present, is saved and its status is set as
                                // pending before the final game is applied.
                                DiceGame nextGame = data.getNextGame();
                                if (nextGame != null) {
                                    MasterGameManager.save(MasterGameManager.prepareGame(towerId, nextGame));
                                    towerController.setPendingStatus(data.getNextStatus());
                                }
                                // The final game is saved last and its status set, so the stored
                                // game and the tower status end in the final state.
                                DiceGame game = prepareGame(towerId, data.getFinalGame());
                                MasterGameManager.save(game);
                                towerController.setStatus(data.getFinalStatus());
                                MasterGameManager.postGameUpdated(game);
                                // Posted only after all state is applied, so listeners read the
                                // final tower.
                                Application.getEventBus().post(new DiceMasterManager.DMSChangedEvent(towerId));
                            }
                        }
                    }, MASTER_PLAY_DELAY);
                }
            }

            @Override
            public void onFailure(APIResponse<DmsTurnPostResponse> content) {
                // A missing reply or missing error becomes OTHER with no API error, and is never
                // treated as a conflict.
                if (content == null || content.getError() == null) {
                    listener.onFailure(new FailureReason(FailureReason.FailureType.OTHER, null));
                } else {
                    APIError error = content.getError();
                    // HTTP 409, or API code 666 or 15021, counts as a conflict; 15021 also forces
                    // an inventory refresh first.
                    if (content.getError().getHttpCode() == 409
                            || content.getError().getCode() == 666
                            || content.getError().getCode() == 15021) {
                        if (content.getError().getCode() == 15021) {
                            InventoryManager.forceUpdate();
                        }
                        TowerController towerController = DiceMasterManager.getInstance().getTower(towerId);
                        if (towerController != null) {
                            // On a conflict the reply data still carries the intermediate status
                            // and the latest game, and these are applied.
                            towerController.setStatus(content.getData().getIntermediateStatus());
                            DiceGame game = prepareGame(towerId, content.getData().getLastGameInResponse());
                            // When that game is already over, the same status is also stored as
                            // pending.
                            if (game.getGameOverDate() != null) {
                                towerController.setPendingStatus(content.getData().getIntermediateStatus());
                            }
                            // The FailureReason carries the API error, so playTurn's onConflict
                            // can read its code.
                            listener.onConflict(game, new FailureReason(FailureReason.FailureType.OTHER, error));
                        }
                    } else {
                        // Any other API error is a plain failure and leaves the tower and the
                        // stored games untouched.
                        listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, error));
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
            }
        };
    }

    /**
     * Same conflict rules as getTurnHandler but with no delayed stage; each game is marked as a
     * DMS game through setStatus before prepareGame.
     */
    private static TypedAsyncHttpResponseHandler getDoOverHandler(final String towerId, final ApiTurnPostListener listener) {
        return new TypedAsyncHttpResponseHandler<DmsDoOverPostResponse>(new TypeToken<APIResponse<DmsDoOverPostResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<DmsDoOverPostResponse> content) {

                final DmsDoOverPostResponse data = content.getData();
                final DiceGame game = MasterGameManager.prepareGame(towerId, MasterGameManager.setStatus(data.getGame()));
                TowerController towerController = DiceMasterManager.getInstance().getTower(towerId);
                if (towerController != null) {
                    // Unlike the turn handler, the listener here is called even when the tower is
                    // not registered.
                    towerController.setStatus(data.getTowerStatus());
                }
                List<AchievementWithProgressDto> completedAchievements = data.getCompletedAchievements();
                listener.onTurnPosted(game,
                        completedAchievements,
                        null,
                        null, null);
            }

            @Override
            public void onFailure(APIResponse<DmsDoOverPostResponse> content) {
                if (content == null || content.getError() == null) {
                    listener.onFailure(new FailureReason(FailureReason.FailureType.OTHER, null));
                } else {
                    APIError error = content.getError();
                    // The same three conditions as in getTurnHandler select the conflict path.
                    if (content.getError().getHttpCode() == 409 || content.getError().getCode() == 666
                            || content.getError().getCode() == 15021) {
                        if (content.getError().getCode() == 15021) {
                            InventoryManager.forceUpdate();
                        }

                        // With no registered tower, neither onConflict nor onFailure is called, so
                        // requestDoOver's refund does not run.
                        TowerController towerController = DiceMasterManager.getInstance().getTower(towerId);
                        if (towerController != null) {
                            towerController.setStatus(content.getData().getTowerStatus());
                            DiceGame game = prepareGame(towerId, MasterGameManager.setStatus(content.getData().getGame()));
                            // A game that is already over also gets the tower status stored as
                            // pending.
                            if (game.getGameOverDate() != null) {
                                towerController.setPendingStatus(content.getData().getTowerStatus());
                            }
                            listener.onConflict(game, new FailureReason(FailureReason.FailureType.OTHER, error));
                        }
                    } else {
                        listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, error));
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
            }
        };
    }

    /**
     * Mutates the given game and returns it. The active player's move, state version and rolls are
     * cleared, and its current turn becomes five zeros; the inactive player only loses
     * needsToPlay. Either player's state may be null, but both players must exist.
     */
    private static DiceGame prepareGame(String towerId, DiceGame game) {
        // Reset the active player's local turn state and mark both players as not needing to play
        DiceState state = game.getActivePlayer().getState();
        if (state != null) {
            state.setNeedsToPlay(false);
            state.setMove(0);
            state.setStateVersion(0);
            state.setCurrentTurn(new int[5]);
            state.getRolls().clear();
        }
        state = game.getInactivePlayer().getState();
        if (state != null) {
            state.setNeedsToPlay(false);
        }
        game.setTowerId(towerId);
        return game;
    }

    /**
     * Flags the game as a DMS game in place and returns it, so it can be passed straight into
     * prepareGame.
     */
    public static DiceGame setStatus(DiceGame game) {
        game.setIsDms(true);
        return game;
    }

    /**
     * Keeps at most five DMS games in storage; other games are never removed.
     */
    public static void clearOldGames() {
        List<DiceGame> games = Application.getStorage().getAll(DiceGame.class);
        // Only games flagged by setStatus are considered.
        List<DiceGame> dmsGames = FP.filter(new Predicate<DiceGame>() {
            @Override
            public boolean apply(DiceGame g) {
                return g.isDms();
            }
        }, games);

        // Sort by creation date
        Collections.sort(dmsGames, new Comparator<DiceGame>() {
            @Override
            public int compare(DiceGame lhs, DiceGame rhs) {
                return Utils.nullableCompare(lhs.getCreatedDate(), rhs.getCreatedDate(), false);
            }
        });

        // Delete all but the first five
        if (dmsGames.size() > 5) {
            // Positions 5 onward are removed. For example, with 8 DMS games, positions 5, 6 and 7
            // are cleared, which is 3 games.
            List<DiceGame> deleteGames = dmsGames.subList(5, dmsGames.size());
            for (DiceGame game : deleteGames) {
                clearCachedGame(game.getGameId());
            }
        }
    }

    /**
     * Carries the old and new game ids alongside the tower id that the base event holds.
     */
    public static class DmsGameResurrectEvent extends DiceMasterManager.DMSChangedEvent {
        public final String gameId, newGameId;
        public DmsGameResurrectEvent(String towerId, String gameId, String newGameId) {
            super(towerId);
            this.gameId = gameId;
            this.newGameId = newGameId;
        }
    }
}
