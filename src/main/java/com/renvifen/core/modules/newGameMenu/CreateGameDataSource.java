/*
 * Builds game-creation requests for whichever server API version Config.API_VERSION selects and
 * sends them asynchronously, turning each reply into a GameCreateListener callback. Every public
 * method branches on version 2 or 3, fills in a version-specific request object, and passes it
 * with a matching response handler to APIAsyncClient.run. For any other version nothing is sent
 * and the listener is never called. The two private handler factories share one success rule:
 * status 202 means the game is waiting for an opponent, and any other status reports the created
 * game's id. Both map 409 and 404 errors to the duplicate and user-not-found callbacks before
 * deferring to the base handler.
 */
package com.renvifen.core.modules.newGameMenu;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums.StartContext;
import com.renvifen.core.api.Enums.TutorialType;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameCreateRequest;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameGetResponse;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;
import com.renvifen.core.util.Config;

public class CreateGameDataSource {

    private static final String TAG = CreateGameDataSource.class.getCanonicalName();
    
    /**
     * Asks the server to pair the user with a random opponent, always with the Random start
     * context.
     */
    public static void createRandomGame(GameCreateListener listener) {
        if (Config.API_VERSION == 2) {
        	V2GameCreateRequest createRequest = V2GameCreateRequest.randomGame();
        	createRequest.setStartContext(StartContext.Random);

            APIAsyncClient.run(createRequest.toAPIRequest(),
                    getV2NewGameHandler(listener));
        }
        else if (Config.API_VERSION == 3) {
            GameCreateRequest createRequest = GameCreateRequest.randomGame();
            createRequest.setStartContext(StartContext.Random);

        	APIAsyncClient.run(createRequest.toAPIRequest(),
        	        getNewGameHandler(listener));
        }
    }

    /**
     * Starts a game against a known user by numeric id. Only the v2 request receives
     * allowDuplicate; the v3 request is built without it.
     */
    public static void createGame(long userId, boolean allowDuplicate, GameCreateListener listener, StartContext context) {
    	if (Config.API_VERSION == 2) {
    		V2GameCreateRequest createRequest = new V2GameCreateRequest(userId);
    		createRequest.setAllowDuplicate(allowDuplicate);
    		createRequest.setStartContext(context);

    		APIAsyncClient.run(createRequest.toAPIRequest(), getV2NewGameHandler(listener));
    	} else if (Config.API_VERSION == 3) {
            GameCreateRequest createRequest = new GameCreateRequest(userId);
            createRequest.setStartContext(context);

            APIAsyncClient.run(createRequest.toAPIRequest(), getNewGameHandler(listener));
        }
    }

    /**
     * Same flow as the user-id overload, but the opponent is named by Facebook id, and
     * allowDuplicate again reaches only the v2 request.
     */
    public static void createGame(String facebookId, boolean allowDuplicate, GameCreateListener listener, StartContext context) {
    	if (Config.API_VERSION == 2) {
    		V2GameCreateRequest createRequest = new V2GameCreateRequest(facebookId);
    		createRequest.setAllowDuplicate(allowDuplicate);
    		createRequest.setStartContext(context);

    		APIAsyncClient.run(createRequest.toAPIRequest(), getV2NewGameHandler(listener));
    	} else if (Config.API_VERSION == 3) {
    		GameCreateRequest createRequest = new GameCreateRequest(facebookId);
    		createRequest.setStartContext(context);

    		APIAsyncClient.run(createRequest.toAPIRequest(), getNewGameHandler(listener));
    	}
    }
    
    /**
     * Creates a tutorial-style game. In v2 the game is always flagged as a tutorial and
     * tutorialType is not used. In v3 tutorialType is sent instead, and the fembot argument goes
     * to setFembotLust rather than setFembotLove.
     */
    public static void createGame(String facebookId, boolean allowDuplicate, GameCreateListener listener, boolean fembot, boolean isRandom, TutorialType tutorialType, StartContext context) {
    	if (Config.API_VERSION == 2) {
    		V2GameCreateRequest createRequest = new V2GameCreateRequest(facebookId);
    		createRequest.setAllowDuplicate(allowDuplicate);
    		createRequest.setStartContext(context);
            createRequest.setTutorialGame(true);

    		createRequest.setFembotLove(fembot);
    		createRequest.setRandom(isRandom);

    		APIAsyncClient.run(createRequest.toAPIRequest(), getV2NewGameHandler(listener));
    	} else if (Config.API_VERSION == 3) {
    	    GameCreateRequest createRequest = new GameCreateRequest(facebookId);
    		createRequest.setStartContext(context);
    		createRequest.setTutorialType(tutorialType);

    		createRequest.setFembotLust(fembot);
    		createRequest.setRandom(isRandom);

    		APIAsyncClient.run(createRequest.toAPIRequest(), getNewGameHandler(listener));
    	}
    }

    /**
     * User-id twin of the overload above, with the same per-version handling of fembot, isRandom
     * and tutorialType.
     */
    public static void createGame(long userId, boolean allowDuplicate, GameCreateListener listener, boolean fembot, boolean isRandom, TutorialType tutorialType, StartContext context) {
    	if (Config.API_VERSION == 2) {
    		V2GameCreateRequest createRequest = new V2GameCreateRequest(userId);
    		createRequest.setAllowDuplicate(allowDuplicate);
    		createRequest.setStartContext(context);
    		createRequest.setTutorialGame(true);
    		createRequest.setFembotLove(fembot);
    		createRequest.setRandom(isRandom);

    		APIAsyncClient.run(createRequest.toAPIRequest(), getV2NewGameHandler(listener));
    	} else if (Config.API_VERSION == 3) {
            GameCreateRequest createRequest = new GameCreateRequest(userId);
    		createRequest.setStartContext(context);
    		createRequest.setTutorialType(tutorialType);

    		createRequest.setFembotLust(fembot);
    		createRequest.setRandom(isRandom);

    		APIAsyncClient.run(createRequest.toAPIRequest(), getNewGameHandler(listener));
    	}
    }

    /**
     * Enters a tournament, which only v2 supports; under v3 this throws IllegalStateException
     * before any request is sent.
     */
    public static void createTournamentGame(String tournamentInstanceId, StartContext startContext,
            int costInBucks, GameCreateListener listener) {
        if (Config.API_VERSION == 2) {
            V2GameCreateRequest createRequest = V2GameCreateRequest
                    .tournamentGame(tournamentInstanceId, costInBucks);

            createRequest.setStartContext(startContext);

            APIAsyncClient.run(createRequest.toAPIRequest(), getV2NewGameHandler(listener));
        } else if (Config.API_VERSION == 3) {
            throw new IllegalStateException("No tournament games in v3");
        }

    }
    
    public static void createBotInitiatedGameWithTutorialType(TutorialType tutorialType, GameCreateListener listener) {
        
        // Bot-initiated games exist only in v3, so under v2 this fails before building anything.
        if (Config.API_VERSION == 2) {
            throw new IllegalStateException("No bot initiated games in v2");
        }
        // No opponent is named here. The null is typed as String, so the Facebook-id overload is
        // the one chosen, which under v3 drops allowDuplicate.
        String facebookId = null;
        boolean allowDuplicate = true;
        boolean fembot = true;
        boolean isRandom = true;
        StartContext startContext = StartContext.BotChallengeRequested;

        createGame(facebookId, allowDuplicate, listener, fembot, isRandom, tutorialType, startContext);
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, so the base handler can
     * deserialize the reply as APIResponse<V2GameGetResponse>.
     */
    private static TypedAsyncHttpResponseHandler<V2GameGetResponse> getV2NewGameHandler(
           final GameCreateListener listener) {
        return new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
                new TypeToken<APIResponse<V2GameGetResponse>>() {
                }) {

            @Override
            public void onSuccess(APIResponse<V2GameGetResponse> data) {
                // A 202 means the request was accepted but no game exists yet, so there is no id
                // to read. Any other success status dereferences data and game without a null
                // check.
                if (data.getStatusCode() == 202) {
                    listener.onWaitingForOpponent();
                } else {
                    listener.onGameCreated(data.getData().getGame().getGameId());
                }
            }

            @Override
            public void onFailure(Throwable ex, APIResponse<V2GameGetResponse> apiResponse) {
                // Errors are mapped only when the reply has an error body; a null response or a
                // missing error goes straight to the base handler.
                if (apiResponse != null && apiResponse.getError() != null) {
                    if (apiResponse.getError().getHttpCode() == 409) {
                        listener.onDuplicate();
                    } else if (apiResponse.getError().getHttpCode() == 404) {
                        listener.onUserNotFound();
                    } else {
                        int code = apiResponse.getError().getCode();
                        // Error codes for a tournament that cannot be entered
                        if (code == 25001
                                || code == 25002
                                || code == 25003
                                || code == 25004) {
                            // For these codes the user sees a short toast and no listener method
                            // is called.
                            Toast.makeText(Application.getContext(), R.string.tournament_cannot_enter, Toast.LENGTH_SHORT).show();
                        } else {
                            super.onFailure(ex, apiResponse);
                        }
                    }
                } else {
                    super.onFailure(ex, apiResponse);
                }
            }
        };
    }
    
    /**
     * Built like the v2 handler, but it guards against a missing data payload and has no
     * tournament error codes.
     */
    private static TypedAsyncHttpResponseHandler<GameGetResponse> getNewGameHandler(
            final GameCreateListener listener) {
         return new TypedAsyncHttpResponseHandler<GameGetResponse>(
                 new TypeToken<APIResponse<GameGetResponse>>() {
                 }) {

             @Override
             public void onSuccess(APIResponse<GameGetResponse> data) {
                 if (data.getStatusCode() == 202) {
                     listener.onWaitingForOpponent();
                 } else if ( data.getData() != null ) {
                     listener.onGameCreated(data.getData().getGame().getGameId());
                 } else {
                     // This call resolves to the base handler's onFailure overload that takes a
                     // message string, not to the override below.
                     this.onFailure(new Exception(), "Null data");
                 }
             }

             @Override
             public void onFailure(Throwable ex, APIResponse<GameGetResponse> apiResponse) {
                 if (apiResponse != null && apiResponse.getError() != null) {
                     if (apiResponse.getError().getHttpCode() == 409) {
                         listener.onDuplicate();
                     } else if (apiResponse.getError().getHttpCode() == 404) {
                         listener.onUserNotFound();
                     } else {
                         super.onFailure(ex, apiResponse);
                     }
                 } else {
                     super.onFailure(ex, apiResponse);
                 }
             }
         };
    }
    

    /**
     * Each 202 or data-bearing success and each 409 or 404 error triggers one of these methods;
     * other failures go to the base handler instead.
     */
    public interface GameCreateListener {
        public void onGameCreated(String gameId);

        public void onDuplicate();

        public void onUserNotFound();

        public void onWaitingForOpponent();
    }
}
