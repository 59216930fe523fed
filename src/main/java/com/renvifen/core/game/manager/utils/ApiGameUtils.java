/*
 * Wraps the game server calls that the game manager makes: loading one game, refreshing the game
 * list, creating games of each kind, and posting turns, do-overs, forfeits and declines. Each
 * request method builds a request object, turns it into an APIRequest and runs it through
 * APIAsyncClient with one of three response handlers. The load handler and the turn handler both
 * pass the returned game through gameFromResponse, which attaches season and score data and clears
 * pending turn state before any listener sees it. Every request method returns void, so results
 * reach the caller only through the listener it passes in.
 */
package com.renvifen.core.game.manager.utils;

import com.google.gson.reflect.TypeToken;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.chat.ChatRoom;
import com.renvifen.core.game.api.DoOverPostRequest;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.api.TurnCreateRequest;
import com.renvifen.core.game.api.V2GameGetRequest;
import com.renvifen.core.game.api.V2GameGetResponse;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.events.RewardContextReceivedEvent;
import com.renvifen.core.game.manager.events.UnexpectedConflictResponseException;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.game.manager.interfaces.ApiLoadSummariesListener;
import com.renvifen.core.game.manager.interfaces.ApiTurnPostListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v2.GameListResponse;
import com.renvifen.core.home.api.v2.GameVersion;
import com.renvifen.core.home.api.v2.requests.GameListRequest;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.newGameMenu.api.v2.Message;
import com.renvifen.core.newGameMenu.api.v2.requests.AbstractPvpGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.GameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.MotdGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.PhantomGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.PromotedBuddyGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.PvpGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.RandomGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.RankedGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.SngGameCreateRequest;
import com.renvifen.core.newGameMenu.api.v2.requests.TournamentGameCreateRequest;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ApiGameUtils {

    /**
     * Builds a User from the opponent fields of a summary, copying id, display name, name, both
     * picture URLs, level and presence; the summary's own game fields are ignored.
     */
    public static Function<DiceGameSummary, User> UserForDiceGameSummaryFunction = new Function<DiceGameSummary, User>() {
        @Override
        public User evaluate(DiceGameSummary opponent) {
            User result = new User();
            result.setUserId(opponent.getOpponentUserId());
            result.setDisplayName(opponent.getOpponentDisplayName());
            result.setName(opponent.getOpponentName());
            result.setPictureUrlMedium(opponent.getOpponentPictureUrlMedium());
            result.setPictureUrlSmall(opponent.getOpponentPictureUrlSmall());
            result.setLevel(opponent.getOpponentLevel());
            result.setPresence(opponent.getOpponentPresence());
            return result;
        }
    };

    /**
     * The response, or any failure, is delivered through the shared load handler, the same one the
     * create methods use.
     */
    public static void fetchGame(String gameId, final ApiLoadGameListener listener) {
        APIRequest request = new V2GameGetRequest(gameId).toAPIRequest();
        APIAsyncClient.run(request, ApiGameUtils.getLoadHandler(listener));
    }

    /**
     * Sends the id and version of each non-local summary so the server can compare them with its
     * own. For example, three summaries of which one is local produce a request with two
     * GameVersion entries. An empty list sends an empty version list.
     */
    public static void fetchSummaries(List<DiceGameSummary> currentGameSummaries, final ApiLoadSummariesListener listener) {
        ArrayList<GameVersion> gameVersions = new ArrayList<>();
        for (DiceGameSummary summary : currentGameSummaries) {
            if (!summary.isLocal()) {
                gameVersions.add(new GameVersion(summary.getGameId(), summary.getVersion()));
            }
        }
        GameListRequest request = new GameListRequest(Preferences.getInstance().getUserId(), gameVersions);
        APIAsyncClient.run(request.toAPIRequest(), createGetSummariesHandler(listener));
    }

    /**
     * Maps each outcome to one listener call: success with data goes to onSummaries, while a null
     * response or missing data gives an OTHER failure. An API failure passes the server error
     * along as API_ERROR, and a thrown error becomes NETWORK_ERROR with no error object.
     */
    private static TypedAsyncHttpResponseHandler createGetSummariesHandler(final ApiLoadSummariesListener listener) {
        return new TypedAsyncHttpResponseHandler<GameListResponse>(new TypeToken<APIResponse<GameListResponse>>(){}) {
            @Override
            public void onSuccess(int statusCode, APIResponse<GameListResponse> response) {
                if (response != null && response.getData() != null) {
                    listener.onSummaries(response.getData().getShowGames(), response.getData().getHideGames());
                } else {
                    listener.onFailure(new FailureReason(FailureReason.FailureType.OTHER, null));
                }
            }

            @Override
            public void onFailure(APIResponse<GameListResponse> failureResponse) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, failureResponse.getError()));
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
            }
        };
    }

    /**
     * Shared by fetchGame and every create method, so a new game and a reloaded game go through
     * the same side effects before the listener is called.
     */
    private static TypedAsyncHttpResponseHandler<V2GameGetResponse> getLoadHandler(final ApiLoadGameListener listener) {

        return new TypedAsyncHttpResponseHandler<V2GameGetResponse>(new TypeToken<APIResponse<V2GameGetResponse>>(){}) {

            @Override
            public void onSuccess(APIResponse<V2GameGetResponse> successResponse) {
                // Missing data is handed to onFailure below, which derives a reason from the
                // status code and error.
                if (successResponse.getData() == null) {
                    onFailure(successResponse);
                    return;
                }
                // gameFromResponse also resets the pending turn state of both players on the
                // returned game.
                DiceGame game = gameFromResponse(successResponse);

                if (game == null) {
                    onFailure(successResponse);
                    return;
                }

                // The reward context is posted on the event bus before the chat is loaded and
                // before the listener runs, so subscribers have it by the time the caller handles
                // the game.
                Application.getEventBus().post(new RewardContextReceivedEvent(successResponse.getData().getEndGameRewardContext()));

                ArrayList<ChatMessage> chatMessages = new ArrayList<>();
                // Server messages are converted to chat messages and loaded into the room keyed by
                // opponent id and game id, so the chat is filled before onGame fires.
                for (Message message : successResponse.getData().getMessages()) {
                    chatMessages.add(message.build());
                }
                ChatRoom room = Chat.getRoomForOpponentAndGameId(game.getOpponentId(), game.getGameId());
                room.onMessagesLoaded(chatMessages);
                listener.onGame(game, successResponse.getData().getIncentives());
            }

            @Override
            public void onFailure(APIResponse<V2GameGetResponse> errorResponse) {
                // The checks run in order: status 202 gives WAITING_FOR_OPPONENT even if an error
                // is present; no error object gives NETWORK_ERROR; HTTP 409 gives DUPLICATE; 404
                // gives USER_NOT_FOUND; any other code, such as 500, leaves the reason null.
                GameNotCreatedReason gameNotCreatedReason = errorResponse.getStatusCode() == 202
                        ? GameNotCreatedReason.WAITING_FOR_OPPONENT
                        : errorResponse.getError() == null ? GameNotCreatedReason.NETWORK_ERROR
                        : errorResponse.getError().getHttpCode() == 409 ? GameNotCreatedReason.DUPLICATE
                        : errorResponse.getError().getHttpCode() == 404 ? GameNotCreatedReason.USER_NOT_FOUND
                        : null;

                listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, errorResponse.getError(), gameNotCreatedReason));
            }

            @Override
            public void onError(Throwable e) {
                // A thrown error is always reported as a network failure, both as the failure type
                // and as the game-not-created reason.
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null, GameNotCreatedReason.NETWORK_ERROR));
            }
        };
    }

    /**
     * Posts the given state for the game; the result comes back through the shared turn handler.
     */
    public static void playTurn(DiceGame game, DiceState state, ApiTurnPostListener listener) {
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(game, state);
        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getTurnHandler(listener));
    }

    public static void requestDoOver(DiceGame game, boolean shouldFetchClaimables, ApiTurnPostListener listener) {
        // The bonus-roll flag is sent as 1 when used and 0 otherwise.
        DoOverPostRequest doOverPostRequest = new DoOverPostRequest(game.getGameId(), game.isUsedBonusRoll() ? 1 : 0);

        TypedAsyncHttpResponseHandler turnHandler = getTurnHandler(listener);
        APIRequest apiRequest = doOverPostRequest.toAPIRequest();

        // Without claimables the request runs directly. With claimables the handler is set on the
        // request itself, because the batch from SpecialEventManager is enqueued on the HTTP
        // client, which takes no separate handler.
        if (shouldFetchClaimables == false) {
            APIAsyncClient.run(apiRequest, turnHandler);
            return;
        }

        apiRequest.setHttpResponseHandler(turnHandler);
        APIAsyncClient.getHttpClient().enqueue(SpecialEventManager.getInstance().batchWithClaimablesUpdate(apiRequest));
    }

    /**
     * A forfeit is a turn with no state and the resigned flag set; the caller's state version is
     * attached to the request.
     */
    public static void forfeit(DiceGame diceGame, long stateVersion, final ApiTurnPostListener listener) {
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(diceGame, null);
        turnCreateRequest.setResigned(true);
        turnCreateRequest.setStateVersion(stateVersion);
        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getTurnHandler(listener));
    }

    /**
     * Shared by playTurn, requestDoOver, forfeit and decline, so all four report through the same
     * three listener callbacks.
     */
    private static TypedAsyncHttpResponseHandler getTurnHandler(final ApiTurnPostListener listener) {
        return new TypedAsyncHttpResponseHandler<V2GameGetResponse>(new TypeToken<APIResponse<V2GameGetResponse>>(){}) {

            @Override
            public void onSuccess(APIResponse<V2GameGetResponse> successResponse) {
                // A null response or missing data is sent to onFailure, which yields an OTHER
                // failure because the error is then null too.
                if (successResponse == null || successResponse.getData() == null) {
                    onFailure(successResponse);
                    return;
                }
                DiceGame game = gameFromResponse(successResponse);
                List<AchievementWithProgressDto> completedAchievements = successResponse.getData().getCompletedAchievements();
                Map<String, List<Prize>> communityEventRewards = successResponse.getData().getCommunityEventsPvPRewards();
                PVPStatsGetResponse pvpStatistics = successResponse.getData().getPvpStatistics();
                EndGameRewardContext endGameRewardContext = successResponse.getData().getEndGameRewardContext();

                // Stamps the time the stats arrived so callers can tell how fresh they are.
                if (pvpStatistics != null) {
                    pvpStatistics.setLastFetched(new Date());
                }

                listener.onTurnPosted(game, completedAchievements, communityEventRewards, pvpStatistics, endGameRewardContext);
            }

            @Override
            public void onFailure(APIResponse<V2GameGetResponse> errorResponse) {
                // Without an error object there is nothing to classify, so the failure is reported
                // as OTHER.
                if (errorResponse == null || errorResponse.getError() == null) {
                    listener.onFailure(new FailureReason(FailureReason.FailureType.OTHER, null));
                    return;
                }
                APIError error = errorResponse.getError();
                // HTTP 409 or error code 666 counts as a conflict. If the error response still
                // carries a game, the caller gets that game through onConflict. If not, an
                // UnexpectedConflictResponseException is logged and an ordinary API_ERROR is
                // reported instead.
                if (errorResponse.getError().getHttpCode() == 409 || errorResponse.getError().getCode() == 666) {
                    DiceGame gameFromResponse = gameFromResponse(errorResponse);
                    if (gameFromResponse != null) {
                        FailureReason failureReason = new FailureReason(FailureReason.FailureType.OTHER, error);
                        listener.onConflict(gameFromResponse, failureReason);
                    } else {
                        Application.getAnalytics().log(new UnexpectedConflictResponseException());
                        listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, error));
                    }
                } else {
                    listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, error));
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
            }
        };
    }

    /**
     * Returns null if the response, its data or its game is missing. Otherwise it changes the
     * response's game object in place and returns that same object: it adds season progress, and
     * for tournament or sit-and-go games it also adds the projected score and prompt text.
     */
    private static DiceGame gameFromResponse(APIResponse<V2GameGetResponse> response) {
        if (response == null || response.getData() == null || response.getData().getGame() == null ) {
            return null;
        }

        DiceGame game = response.getData().getGame();
        game.setSeasonProgress(response.getData().getSeasonProgress());
        if (game.isTournament() || game.isSitAndGoGame()) {
            game.setProjectedScore(response.getData().getProjectedScore());
            game.setProjectedScoreText(response.getData().getPrompt());
        }

        // Reset the active player's pending turn state
        DiceState activePlayerState = game.getActivePlayer().getState();
        // The active player's move and state version go to 0, the current turn becomes five zeros,
        // and its rolls are emptied, so no half-played turn carries over.
        if (activePlayerState != null) {
            activePlayerState.setNeedsToPlay(false);
            activePlayerState.setMove(0);
            activePlayerState.setStateVersion(0L);
            activePlayerState.setCurrentTurn(new int[5]);
            activePlayerState.getRolls().clear();
        }

        // Clear the inactive player's pending play flag
        DiceState inactivePlayerState = game.getInactivePlayer().getState();
        if (inactivePlayerState != null) {
            inactivePlayerState.setNeedsToPlay(false);
        }

        return game;
    }

    /**
     * A decline is a turn with no state and the declined flag set; unlike forfeit, no state
     * version is set on the request.
     */
    public static void decline(DiceGame diceGame, final ApiTurnPostListener listener) {
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(diceGame, null);
        turnCreateRequest.setDeclined(true);
        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getTurnHandler(listener));
    }

    // Game Creation

    public static void createGame(long userId, Enums.StartContext startContext, final ApiLoadGameListener listener) {
        // Targets an opponent by user id, with no username given.
        AbstractPvpGameCreateRequest gameCreateRequest = new PvpGameCreateRequest(null, userId, null, startContext);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(),getLoadHandler(listener));
    }

    public static void createMotdGame(long userId, Enums.StartContext startContext, final ApiLoadGameListener listener) {
        AbstractPvpGameCreateRequest gameCreateRequest = new MotdGameCreateRequest(null, userId, null, startContext);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(),getLoadHandler(listener));
    }

    public static void createPromotedBuddyGame(long userId, Enums.StartContext startContext, final ApiLoadGameListener listener) {
        AbstractPvpGameCreateRequest gameCreateRequest = new PromotedBuddyGameCreateRequest(null, userId, null, startContext);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(),getLoadHandler(listener));
    }

    public static void createTournamentGame(String tournamentId, int expectedEntryCost, CommodityKey expectedCommodityKey, boolean useCostOverride, Enums.StartContext startContext, final ApiLoadGameListener listener) {

        // The override sets the entry cost to 0 and the start context to Unknown before the
        // request is built, and the override flag itself is also sent to the server.
        if (useCostOverride) {
            expectedEntryCost = 0;
            startContext = Enums.StartContext.Unknown;
        }

        GameCreateRequest gameCreateRequest = new TournamentGameCreateRequest(startContext, tournamentId, expectedCommodityKey, expectedEntryCost, useCostOverride);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), getLoadHandler(listener));
    }

    public static void createSitAndGoGame(int tierId, int expectedEntryCost, CommodityKey expectedCommodityKey, Enums.StartContext startContext, final ApiLoadGameListener listener) {
        // Only the tier id and the expected cost and commodity pick the game; no opponent is
        // named.
        GameCreateRequest gameCreateRequest = new SngGameCreateRequest(startContext, tierId, expectedCommodityKey, expectedEntryCost);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), getLoadHandler(listener));
    }

    public static void createRandomGame(final ApiLoadGameListener listener) {
        // The request takes no arguments, so the opponent is left for the server to choose.
        GameCreateRequest gameCreateRequest = new RandomGameCreateRequest();
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), getLoadHandler(listener));
    }

    public static void createPhantomGame(String facebookId, final ApiLoadGameListener listener) {
        // Creates a game against a Facebook-type phantom user identified by the given id.
        GameCreateRequest gameCreateRequest = new PhantomGameCreateRequest(null, Enums.PhantomUserType.Facebook, facebookId, null);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), getLoadHandler(listener));
    }

    public static void createRankedGame(String seasonKey, int expectedEntryCost, CommodityKey expectedCommodityKey, ApiLoadGameListener listener) {
        // Sends the season key with the expected cost and commodity; no start context is passed
        // for ranked games.
        GameCreateRequest gameCreateRequest = new RankedGameCreateRequest(seasonKey, expectedEntryCost, expectedCommodityKey);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), getLoadHandler(listener));
    }

    public static void createGame(String username, Enums.StartContext startContext, final ApiLoadGameListener listener) {
        // Targets an opponent by username, passing 0 as the user id.
        GameCreateRequest gameCreateRequest = new PvpGameCreateRequest(username, 0L, null, startContext);
        APIAsyncClient.run(gameCreateRequest.toAPIRequest(),getLoadHandler(listener));
    }


    /**
     * Returns diceGame itself. When there is no cached game it is returned unchanged. When both
     * device players have the same state version, the bonus-roll flag, device player state and
     * rolled dice index are copied from the cache onto it. For example, versions 7 and 7 keep the
     * cached local turn data, while 8 against 7 leaves the server's game as it is.
     */
    public static DiceGame chatExploitPrevention(DiceGame diceGame, DiceGame cachedGame) {
        if (cachedGame == null) {
            return diceGame;
        }

        if (diceGame.getDevicePlayer().getStateVersion() == cachedGame.getDevicePlayer().getStateVersion()) {
            diceGame.setUsedBonusRoll(cachedGame.isUsedBonusRoll());
            diceGame.getDevicePlayer().setState(cachedGame.getDevicePlayer().getState());
            diceGame.setRolledDiceIndex(cachedGame.getRolledDiceIndex());
        }
        return diceGame;
    }
}
