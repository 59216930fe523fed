/*
 * Keeps games in the local database through ORMLite and stores each game's data as the string form
 * of a BridgeData that holds the round config. createLocalGame builds a two-player game on one
 * device, with the second player tied to a placeholder user. playTurn turns one round's results
 * into a list of Commands and hands them to saveGame, and loadGame reads the stored string back.
 * Every method is static, and SQL failures are logged rather than thrown.
 */
package com.renvifen.core.modules.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.j256.ormlite.dao.Dao;
import com.renvifen.bridge.BridgeData;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.datasource.CoreAchievementsDto;
import com.renvifen.core.modules.game.api.v3.Command;
import com.renvifen.core.modules.game.api.v3.CommandBuilder;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.GameContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameManager {

    private static final String TAG = GameManager.class.getCanonicalName();

    /**
     * Writes the two users a local game refers to: the placeholder with id -1, which
     * createLocalGame gives the second player, and the signed-in user built from Preferences.
     * createOrUpdate rewrites the placeholder on every call, while createIfNotExists leaves an
     * already stored record for the signed-in user as it is.
     */
    public static void createBuddyUser() {
        Dao<User,Long> dao = Application.getHelper().getUserDao();
        Preferences preferences = Preferences.getInstance();
        User buddy = new User();
        buddy.setUserId(-1l);
        buddy.setName("Buddy");
        buddy.setDisplayName("Buddy");
        User buddy2 = new User();
        buddy2.setUserId(preferences.getUserId());
        buddy2.setDisplayName(preferences.getName());
        buddy2.setName(preferences.getName());
        buddy2.setPictureUrlMedium(preferences.getMediumUrl());
        try {
            dao.createOrUpdate(buddy);
            dao.createIfNotExists(buddy2);
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "SQL exception", e);
        }
    }

    /**
     * Returns the new row's id, or -1 if either write throws, even when create has already
     * inserted the row. The game is written twice because ORMLite only sets the generated id
     * during create. The config first carries the placeholder id "0"; afterwards the config and
     * the game's gameId both get the real id (17 becomes "17"), and the game data is rebuilt from
     * bridgeData.
     */
    public static long createLocalGame() {
        long id = -1;

        Preferences preferences = Preferences.getInstance();
        Game game = new Game();
        game.setStartDate(new Date());
        game.setStartContext(Enums.StartContext.Unknown);
        game.setCurrentPlayerId(preferences.getUserId());
        game.setStatus(3);
        game.setLocal(true);
        game.setWinningPlayerId(-1);

        GenericPlayer player1 = new GenericPlayer();
        player1.setPlayerName(preferences.getName());
        player1.setUserId(preferences.getUserId()); // so we can get the avatar links
        player1.setPlayersTurn(true);

        GenericPlayer player2 = new GenericPlayer();
        // "Buddy"
        player2.setUserId(-1);
        player2.setPlayerName("Player 2");

        ArrayList<GenericPlayer> players = new ArrayList<GenericPlayer>();
        players.add(player1);
        players.add(player2);

        game.setPlayers(players);

        GenericRoundConfig roundConfig = new GenericRoundConfig();
        roundConfig.setGameId("0");
        roundConfig.setLocalGame(true);
        roundConfig.setPlayers(players);

        BridgeData bridgeData = new BridgeData();
        bridgeData.setConfig(roundConfig);
        game.setGameData(bridgeData.toString());

        // The user rows are written before the game, so both players' user ids have User rows for
        // GameOverActivity to look up.
        createBuddyUser();

        Dao<Game,Long> dao = Application.getHelper().getGameDao();
        try {
            dao.create(game);

            roundConfig.setGameId(game.getId() + "");
            game.setGameId(game.getId() + "");
            game.setGameData(bridgeData.toString());
            dao.update(game);

            id = game.getId();
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "SQL exception", e);
        }

        return id;
    }

    public static List<Command> playTurn(GenericRoundConfig roundConfig, GenericRoundResults roundResults) {
        // convert from results to generic commands
        ArrayList<Command> commands = new ArrayList<Command>();

        GenericPlayer activePlayer = null;
        // activePlayerIndex counts the players before the active one, and the loop breaks before
        // incrementing. With the second player active the index is 1, and the paths become
        // "Players[1].".
        int activePlayerIndex = 0;
        for (GenericPlayer player : roundConfig.getPlayers()) {
            if (player.isPlayersTurn()) {
                activePlayer = player;
                break;
            }

            activePlayerIndex++;
        }

        // With no player marked as on turn, this returns an empty list and saves nothing.
        if (activePlayer == null) {
            GameContext.getInstance().log().e(TAG, "activePlayer null, bailing");
        } else {
            // get the commands from the updated player state
            String path = "Players[" + activePlayerIndex + "].";
            commands.addAll(Command.calculateCommands(path, roundResults.getUpdatePlayerState(), activePlayer.getPersistedPlayerState(), true));

            // get the commands from the updated game state
            path = "State.";
            commands.addAll(Command.calculateCommands(path, roundResults.getUpdateGameState(), roundConfig.getPersistedGameState(), true));

            // get any scores added to this player
            int[] scores = roundResults.getScores();
            JsonArray scoresArray = new JsonArray();

            // A null score array still produces an empty JSON array, so the xrpush command below
            // is added on every turn. Each score is also added to the player's total in the
            // config.
            if (scores != null) {
                for (int score : scores) {
                    scoresArray.add(new JsonPrimitive(score));

                    activePlayer.addScore(score);
                }
            }

            // update achievements
            JsonElement achievementsElement = JsonParser.getSerializingInstance().toJsonTree(roundResults.getCoreAchievements());
            commands.add(new Command("xset", "State.CoreAchievements", achievementsElement));

            // This runs before CommandBuilder.endTurn receives roundResults, so an EMPTY device
            // status reaches it as REQUEST.
            if(roundResults.getDeviceGameStatus() == Enums.DeviceGameStatus.EMPTY) {
                roundResults.setDeviceGameStatus(Enums.DeviceGameStatus.REQUEST);
            }

            // update scores
            commands.add(new Command("xrpush", "Players[" + activePlayerIndex + "].Scores", scoresArray));

            // add a last turn description if present
            String lastTurn = roundResults.getLastTurnDescription();
            if (lastTurn != null) {
                commands.add(new Command("set", "LastTurnDescription", new JsonPrimitive(lastTurn)));
            }

            // add in the end of turn commands
            commands.addAll(new CommandBuilder().endTurn(roundResults));

            // toggle player turn for both players
            for (GenericPlayer player : roundConfig.getPlayers()) {
                player.setPlayersTurn(player.isPlayersTurn() ? false : true);
            }

            // With null state and results, saveGame stores a fresh GenericRoundResults rather than
            // this turn's object, together with the commands marked as waiting for push.
            saveGame(roundConfig, null, null, true, commands);
        }

        return commands;
    }

    /**
     * Only updates a row that already exists; a missing row is skipped. Local non-tutorial games
     * are found by primary key, so their gameId must parse as a long. Other games are matched on
     * the gameId column, and the first match is used. Only that second path stores the commands
     * and the waiting flag.
     */
    public static void saveGame(GenericRoundConfig roundConfig, JsonElement state, GenericRoundResults roundResults, boolean waitingForPush, ArrayList<Command> commands) {
        String gameId = roundConfig.getGameId();

        // results will always be non-null, ensure that
        if (roundResults == null) {
            roundResults = new GenericRoundResults();
        }

        BridgeData<GenericRoundResults, GenericRoundConfig> update = new BridgeData<GenericRoundResults, GenericRoundConfig>();
        update.setConfig(roundConfig);
        update.setResults(roundResults);
        update.setState(state);

        // The results always carry this game's achievement progress as AchievementManager reports
        // it at save time.
        roundResults.setCoreAchievements (
                new CoreAchievementsDto(AchievementManager.getInstance().getProgressPerGame(gameId)));

        for (GenericPlayer player : roundConfig.getPlayers()) {
            player.setUserId(player.getPlayerId());
        }

        Dao<Game, Long> dao = Application.getHelper().getGameDao();

        if (roundConfig.isLocalGame() && !roundConfig.isTutorial()) {
            long id = Long.parseLong(gameId);

            try {
                Game gameToBeUpdated = dao.queryForId(id);

                if (gameToBeUpdated != null) {
                    gameToBeUpdated.setLastTurnDescription(roundResults.getLastTurnDescription());
                    gameToBeUpdated.setGameData(update.toString());
                    gameToBeUpdated.setOnlySummary(false);

                    dao.update(gameToBeUpdated);
                }
            } catch (SQLException e) {
                GameContext.getInstance().log().e(TAG, "SQL exception", e);
            }
        } else {
            try {
                List<Game> queryResults = dao.queryForEq("gameId", gameId);

                if (queryResults.size() > 0) {
                    Game gameToBeUpdated = queryResults.get(0);

                    // A row that is already waiting to be sent keeps its pending commands unless
                    // this save is itself a push. A save with waitingForPush false on a pending
                    // row changes nothing, while one with true replaces the commands.
                    if (!gameToBeUpdated.isWaitingToBeSent() || waitingForPush) {
                        gameToBeUpdated.setCommands(commands);
                        gameToBeUpdated.setWaitingToBeSent(waitingForPush);
                        gameToBeUpdated.setGameData(update.toString());
                        gameToBeUpdated.setLastTurnDescription(roundResults.getLastTurnDescription());
                        gameToBeUpdated.setOnlySummary(false);

                        dao.update(gameToBeUpdated);
                    }
                }
            } catch (SQLException e) {
                GameContext.getInstance().log().e(TAG, "SQL exception", e);
            }
        }
    }

    public static BridgeData loadGame(String gameId) {
        return loadGame(Long.parseLong(gameId));
    }

    /**
     * Returns null when no row has this id or the query throws. Otherwise the stored string is
     * parsed with BridgeData.fromString, the reverse of the toString used when saving.
     */
    public static BridgeData loadGame(long id) {
        Dao<Game, Long> dao = Application.getHelper().getGameDao();
        Game result = null;

        try {
            result = dao.queryForId(id);
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "SQL exception", e);
        }

        BridgeData bridgeData = null;
        if (result != null) {
            bridgeData = BridgeData.fromString(result.getGameData());
        }

        return bridgeData;
    }
}
