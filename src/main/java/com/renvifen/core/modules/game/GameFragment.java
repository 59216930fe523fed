/*
 * Base screen logic for a single game, shared by subclasses that provide the abstract hooks load,
 * showConfirmGameDialog, startTutorialGame and pause. Intents enter through onNewIntent: local
 * games are read from the ORMLite game table by numeric id, tutorial intents start the tutorial,
 * and other ids are fetched from the server. Every server reply, whether from a fetch, a played
 * turn or a resign, goes through one handler: handleLoadGameResponse stores the users, chat
 * messages and avatar paths and rewrites the round config inside the bridge data. checkCache then
 * compares the result with the cached copy to decide whether to store it, resend a pending turn,
 * or load the cached or the server version. The game field holds the latest server copy, and
 * playTurn and onAction read it.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.renvifen.bridge.BridgeData;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.datasource.CoreAchievementsDto;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.api.v3.Command;
import com.renvifen.core.modules.game.api.v3.CommandBuilder;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;
import com.renvifen.core.modules.game.api.v3.Message;
import com.renvifen.core.modules.game.api.v3.TurnCreateRequest;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.modules.newGameMenu.api.v3.GameGetRequest;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.push.NotificationController;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.chat.controller.ChatRoomController;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GameFragment extends BaseFragment {
    private static final String TAG = GameFragment.class.getCanonicalName();
    /**
     * Set only in checkCache, to the latest server copy; playTurn dereferences it, so a game must
     * be loaded before a turn is played.
     */
    protected Game game;
    /**
     * Set to true on every successful game response and never cleared in this class.
     */
    protected boolean preventInterruptSave = false;

    protected abstract void load(Game game);

    protected abstract void showConfirmGameDialog(Game game);

    protected abstract void startTutorialGame();

    protected abstract void pause();

    /**
     * Does nothing here; unlike the abstract hooks, overriding it is optional.
     */
    protected void save(Game game) {

    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationController.clearNotifications(1);
    }

    @Override
    public void onAction(String action, @Nullable Bundle extras) {
        // New-turn and new-message pushes reload the game only when their game.id matches the open
        // game, and pushes for other games are dropped; every other action goes to the base class.
        if ("com.renvifen.core.push.NEW_TURN".equals(action) || "com.renvifen.core.push.NEW_MESSAGE".equals(action)) {
            if (extras != null && extras.containsKey("game.id") && game != null && extras.getString("game.id") != null && extras.getString("game.id").equals(game.getGameId())) {
                loadGameById(game.getGameId());
                EndOfTurnOverlayFragment.hide();
            }
        } else {
            super.onAction(action, extras);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Treats the activity's launch intent as a new intent, so the first launch and later
        // intents follow one path.
        if (getActivity() != null && getActivity().getIntent() != null) {
            onNewIntent(getActivity().getIntent());
        }
    }

    @Override
    public void onNewIntent(@NotNull Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            // Stores the intent as the activity's current one, so a later onViewCreated reads this
            // intent and not the original.
            activity.setIntent(intent);

            if (Intents.isTargetAction(intent, "game.VIEW")) {
                // Order matters: the local flag beats game.id, game.id beats the tutorial, and a
                // "game.VIEW" intent with none of them closes the activity.
                if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false)) {
                    Dao<Game, Long> db = Application.getHelper().getGameDao();
                    try {
                        // The id of a local game is its numeric database key; only SQL failures
                        // are caught here, and they show an error toast and call pause().
                        long id = Long.parseLong(intent.getStringExtra("game.id"));
                        Game game = db.queryForId(id);
                        load(game);
                    } catch (SQLException e) {
                        SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
                        pause();
                    }
                } else if (intent.hasExtra("game.id")) {
                    String newId = intent.getStringExtra("game.id");
                    loadGameById(newId);
                } else if (intent.hasExtra("game.isTutorial") && intent.getBooleanExtra("game.isTutorial", false) &&
                           (!Preferences.getBoolean("FinishedTutorial", false) || intent.getBooleanExtra("game.isTutorialFromHelp", false))) {
                    startTutorialGame();
                } else {
                    activity.finish();
                }
            }
        }
    }

    protected void playTurn(@NotNull GenericRoundConfig config, @NotNull GenericRoundResults results) {
        Date date = new Date();
        game.setLastTurnDate(date);
        // The in-memory game takes the turn date and mapped status, and the results take this
        // game's achievement progress, before GameManager builds the commands.
        game.setStatus(results.getDeviceGameStatus().getMappedStatus());
        results.setCoreAchievements(new CoreAchievementsDto(AchievementManager.getInstance().getProgressPerGame(config.getGameId())));

        List<Command> commands = GameManager.playTurn(config, results);
        // Local games are reloaded from the database by numeric id, and the commands are used only
        // for remote games, which send them tagged with the current version; the reply is cached
        // but not passed to load(), because loadOnComplete is false.
        if (config.isLocalGame()) {
            Dao<Game, Long> db = Application.getHelper().getGameDao();
            try {
                long id = Long.parseLong(config.getGameId());
                Game game = db.queryForId(id);
                load(game);
            } catch (SQLException e) {
                SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
                pause();
            }
        } else {
            TurnCreateRequest turnCreateRequest = new TurnCreateRequest(config.getGameId(), commands, game.getVersion());
            APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getLoadGameHandler(false));
        }
    }

    protected void sendResignOrDecline(@NotNull Game game) {
        // Sends an end-turn command list for the given game and loads the reply, because
        // loadOnComplete is true.
        List<Command> commands = new CommandBuilder().endTurn(game);
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(game.getGameId(), commands, game.getVersion());
        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), getLoadGameHandler(true));
    }

    @NotNull
    private TypedAsyncHttpResponseHandler<GameGetResponse> getLoadGameHandler(final boolean loadOnComplete) {
        return new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<GameGetResponse> response) {
                preventInterruptSave = true;
                Game game = handleLoadGameResponse(response);
                if (game != null) {
                    checkCache(game, loadOnComplete);
                }
            }
        };
    }

    private void loadGameById(String gameId) {
        GameGetRequest request = new GameGetRequest(gameId);
        APIAsyncClient.run(request.toAPIRequest(), getLoadGameHandler(true));
        // An interstitial load starts with every fetch by id.
        InterstitialManager.getInstance().loadAd();
    }

    private void checkCache(@NotNull Game game, boolean loadOnComplete) {
        Dao<Game, Long> db = Application.getHelper().getGameDao();
        // this.game always takes the server copy, even when the cached copy is the one loaded
        // below.
        this.game = game;
        // Used if a pending cached turn must be resent, so that reply comes back through this same
        // path with the same loadOnComplete.
        final TypedAsyncHttpResponseHandler<GameGetResponse> loadGameHandler = getLoadGameHandler(loadOnComplete);
        try {
            final List<Game> cachedGames = db.queryForEq("gameId", game.getGameId());
            // An unknown game is stored as the first cache entry, the spinner is hidden, and the
            // game is loaded if asked.
            if (cachedGames.size() == 0) {
                db.create(game);
                SpinnerHelper.hideSpinner();
                if (loadOnComplete) {
                    load(game);
                }
            } else {
                Game cachedGame = cachedGames.get(0);
                // The cache wins only when its version is at least the server's and it holds full
                // data; for example, cached v5 against server v4 keeps the cache, while cached v4
                // against server v5 loads the server game.
                if (cachedGame.getVersion() >= game.getVersion() && !cachedGame.isOnlySummary()) {
                    // A cached turn still waiting to be sent is resent with the server's version,
                    // instead of being loaded, when it really is this user's turn; the reply
                    // re-enters checkCache.
                    if (cachedGame.isWaitingToBeSent() && cachedGame.isReallyYourTurn(prefs.getUserId())) {
                        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(game.getGameId(), cachedGame.getCommands(), game.getVersion());
                        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), loadGameHandler);
                    } else if (loadOnComplete) {
                        // The cached game takes the server's player list, whose image paths were
                        // set in handleLoadGameResponse.
                        cachedGame.setPlayers(game.getPlayers());
                        load(cachedGame);
                    }
                } else {
                    if (loadOnComplete) {
                        load(game);
                    }
                }
            }
        } catch (SQLException e) {
            // An SQL failure is logged and reported to analytics, and nothing is loaded.
            GameContext.getInstance().log().e(TAG, "Exception in checkCache; logged to Crittercism", e);
            Application.getAnalytics().log(e);
        }
    }

    @Nullable
    private Game handleLoadGameResponse(@Nullable APIResponse<GameGetResponse> response) {
        if (response != null) {
            GameGetResponse gameResponse = response.getData();
            if (gameResponse != null) {
                Game game = gameResponse.getGame();
                if (game != null) {
                    Dao<User, Long> usersDb = Application.getHelper().getUserDao();
                    // Users are upserted one at a time; a failed write is logged and the remaining
                    // users are still written.
                    for (User user : gameResponse.getUsers().values()) {
                        try {
                            usersDb.createOrUpdate(user);
                        } catch (SQLException e) {
                            GameContext.getInstance().log().e(TAG, "SQL exception writing user", e);
                        }
                    }
                    game.setUnreadMessageCount(gameResponse.getUnreadMessageCount());
                    game.setUsers(gameResponse.getUsers());
                    ChatRoomController room = GameContext.getInstance().getChatRoom(game.getGameId());
                    for (Message m : gameResponse.getMessages()) {
                        room.add(m.build());
                    }
                    // The round config inside the serialised game data is edited through this
                    // object and saved back into the game near the end.
                    BridgeData bridgeData = BridgeData.fromString(game.getGameData());
                    List<GenericPlayer> players = game.getPlayers();
                    Map<Long, User> users = gameResponse.getUsers();
                    for (GenericPlayer player : players) {
                        if (users.containsKey(player.getUserId())) {
                            final String url = users.get(player.getUserId()).getPictureUrlMedium();
                            // The default avatar path is applied first and then replaced by a
                            // disc-cached copy of the user's medium picture if one exists; players
                            // missing from the users map keep their current image url.
                            String path = Avatars.getDefaultRawAvatarUriForUserId(player.getUserId());
                            if (path != null) {
                                player.setImageUrl(path);
                            }
                            if (url != null) {
                                File cachedFile = DiscCacheUtil.findInCache(url, ImageLoader.getInstance().getDiscCache());
                                if (cachedFile != null) {
                                    player.setImageUrl(cachedFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                    GenericRoundConfig config = ((GenericRoundConfig) bridgeData.getRoundConfig());
                    config.setFacebookConnected(new FacebookHelper().isAuthenticated());

                    HashMap<String, JsonElement> persistedGameState = config.getPersistedGameState();
                    // Addons are merged over the saved game state, and on a shared key the addon
                    // wins; for example, saved {a:1} plus addons {a:2,b:3} gives {a:2,b:3}, and
                    // with no addons the state is left untouched.
                    if (gameResponse.getAddons() != null) {
                        if (persistedGameState == null) {
                            persistedGameState = new HashMap<String, JsonElement>();
                        }
                        for (Map.Entry<String, JsonElement> property : gameResponse.getAddons().entrySet()) {
                            persistedGameState.put(property.getKey(), property.getValue());
                        }
                        config.setPersistedGameState(persistedGameState);
                    }
                    config.setPlayers(game.getPlayers());
                    boolean soundOn = prefs.isSoundEnabled();
                    // The single sound preference sets both sound settings.
                    config.setSoundSettings(soundOn, soundOn);
                    config.setNewUser(FlowManager.isFlowRunning());
                    config.setUnReadMessageCount(game.getUnreadMessageCount());
                    config.setAppSettings(Application.getInstance().getAppSettings());

                    for (Long userId : gameResponse.getUsers().keySet()) {
                        game.addUser(userId, gameResponse.getUsers().get(userId));
                    }

                    // Marks the player whose id matches the current player; other players' flags
                    // are not cleared here.
                    for (GenericPlayer player : config.getPlayers()) {
                        if (game.getCurrentPlayerId() == player.getUserId()) {
                            player.setPlayersTurn(true);
                        }
                    }

                    // When the status is 1, the current player is this user and the turn is not
                    // turn 1, a bot-challenge game moves directly to status 3; every other start
                    // context asks for confirmation instead.
                    if ((game.getStatus() == 1) && (game.getCurrentPlayerId() == prefs.getUserId() && game.getCurrentTurn() != 1)) {
                        if (game.getStartContext() == Enums.StartContext.BotChallengeRequested) {
                            game.setStatus(3);
                        } else {
                            showConfirmGameDialog(game);
                        }
                    }

                    AchievementManager.getInstance().setProgressPerGame(game.getGameId(), game.getCoreAchievements());
                    ((GenericRoundConfig) bridgeData.getRoundConfig()).setDeviceGameStatus(game.getDeviceGameStatus());
                    ((GenericRoundConfig) bridgeData.getRoundConfig()).setTutorialType(game.getTutorialType());

                    // Writes the edited bridge data back; without this, the config changes above
                    // would not reach the game that is loaded or cached.
                    game.setGameData(bridgeData.toString());
                    EndOfTurnOverlayFragment.hide();
                    return game;
                }
            }
        }
        // Reached whenever the response, its data or its game is null.
        SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
        pause();
        return null;
    }
}
