/*
 * Defines the game operations that concrete managers implement, such as create, turn, forfeit,
 * decline, rematch and do-over, plus static helpers shared by all managers. The helpers cache
 * games, summaries and opponent players in the application storage, keyed by game id or player id.
 * A game and its summary are both put under the same game id and read back by class. Updates are
 * announced on the application event bus. IncentiveMap keeps per-game prize lists in storage under
 * one fixed key and writes itself back after each put, putAll, remove or clear.
 */
package com.renvifen.core.game.manager.impls;

import com.renvifen.core.Application;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v2.requests.GameDeleteRequest;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class to contain shared game management helper methods.
 */
public abstract class BaseGameManager {

    public abstract void createGame(long opponentId, Enums.StartContext startContext, LoadGameListener gameListener);

    public abstract void createPromotedBuddyGame(long opponentId, Enums.StartContext startContext, LoadGameListener gameListener);

    public abstract void createMotdGame(long opponentId, Enums.StartContext startContext, LoadGameListener gameListener);

    public abstract void playTurn(DiceGame game, DiceState newState, TurnPostListener gameListener);

    public abstract void forfeit(DiceGame game, long stateVersion, TurnPostListener gameListener);

    public abstract void decline(DiceGame game, TurnPostListener gameListener);

    public abstract void rematch(DiceGame game, Enums.StartContext startContext, LoadGameListener gameListener);

    public abstract void requestDoOver(DiceGame game, boolean updateClaimables, TurnPostListener gameListener);

    /**
     * The game is cached under its game id, and the opponent player is cached separately under the
     * opponent's id so that it can be looked up by player.
     */
    public static void save(DiceGame game) {
        Application.getStorage().put(game.getGameId(), game);

        // cache the opponent player object...
        Application.getStorage().put(game.getOpponentId(), game.getOpponentPlayer());
    }

    /**
     * Only the DiceGame entry is deleted, so the summary under the same id stays until
     * clearCachedSummary runs. Removing the incentives also rewrites the whole incentive map in
     * storage.
     */
    public static void clearCachedGame(String gameId) {
        Application.getStorage().delete(gameId, DiceGame.class);
        IncentiveMap.getSavedInstance().remove(gameId);
    }

    public static DiceGame getGame(String gameId) {
        // A null id returns null without reading storage.
        return gameId != null ? Application.getStorage().get(gameId, DiceGame.class) : null;
    }

    protected static void saveSummary(DiceGameSummary summary) {
        Application.getStorage().put(summary.getGameId(), summary);

        //cache the opponent player object...
        final long cachedUserId = Preferences.getInstance().getUserId();
        // The opponent is whichever player is not the stored user. For example, with user id 7,
        // player 1 id 7 and player 2 id 9, player 2 is cached under 9; if neither id matches,
        // player 1 is cached.
        if (summary.getPlayer1Id() == cachedUserId) {
            Application.getStorage().put(summary.getPlayer2Id(), summary.getPlayer2());
        } else {
            Application.getStorage().put(summary.getPlayer1Id(), summary.getPlayer1());
        }
    }

    public static DiceGameSummary getSummary(String gameId) {
        return Application.getStorage().get(gameId, DiceGameSummary.class);
    }

    public static void clearCachedSummary(String gameId) {
        Application.getStorage().delete(gameId, DiceGameSummary.class);
    }

    public static List<DiceGameSummary> getSummaries() {
        return Application.getStorage().getAll(DiceGameSummary.class);
    }

    public static List<DiceGame> getGames()
    {
        return Application.getStorage().getAll(DiceGame.class);
    }

    /**
     * Scans every cached summary in storage order and returns the first sit-and-go summary whose
     * room id equals roomId. It returns null when storage yields null or an empty list, or when
     * nothing matches, and a null roomId never matches.
     */
    public static DiceGameSummary getSitAndGoSummary(String roomId) {
        DiceGameSummary summary = null;

        List<DiceGameSummary> listDiceGames = Application.getStorage().getAll(DiceGameSummary.class);
        if (listDiceGames != null && listDiceGames.size() > 0) {
            for (DiceGameSummary gameSummary : listDiceGames) {
                if (gameSummary.isSitAndGoGame() && gameSummary.getSitAndGoRoomId() != null &&
                        gameSummary.getSitAndGoRoomId().equals(roomId)) {
                    summary = gameSummary;
                    break;
                }
            }
        }

        return summary;
    }

    protected static void postGameUpdated(DiceGame game) {
        Application.getEventBus().post(new GameUpdatedEvent(game.getGameId()));
    }

    public static void postGameListUpdated() {
        Application.getEventBus().post(new GameListUpdatedEvent());
    }

    public static void deleteOnServer(String gameId, long playerId) {
        GameDeleteRequest request = new GameDeleteRequest(playerId, gameId);
        // The request runs asynchronously through the default handler, and the local cache is not
        // touched here.
        APIAsyncClient.run(request, DefaultHttpResponseHandler.INSTANCE);
    }

    public static List<Prize> getIncentives(String gameId) {
        // Returns null when no prizes were recorded for the game.
        return IncentiveMap.getSavedInstance().get(gameId);
    }

    protected static class IncentiveMap extends HashMap<String, List<Prize>> {
        private static final String KEY = IncentiveMap.class.getName();

        /**
         * Every call reads the map from storage. On first use an empty map is created and stored
         * at once, so later calls find it.
         */
        protected static IncentiveMap getSavedInstance() {
            IncentiveMap instance = Application.getStorage().get(KEY, IncentiveMap.class);
            if (instance == null) {
                instance = new IncentiveMap();
                instance.save();
            }

            return instance;
        }

        private void save() {
            Application.getStorage().put(KEY, this);
        }

        @Override
        public List<Prize> put(String gameId, List<Prize> incentives) {
            // Each overridden mutator updates the map first and then persists the entire map, so
            // storage matches memory after the call.
            List<Prize> value = super.put(gameId, incentives);
            save();
            return value;
        }

        @Override
        public void putAll(Map<? extends String, ? extends List<Prize>> map) {
            super.putAll(map);
            save();
        }

        @Override
        public List<Prize> remove(Object key) {
            List<Prize> value = super.remove(key);
            save();
            return value;
        }

        @Override
        public void clear() {
            super.clear();
            save();
        }
    }
}
