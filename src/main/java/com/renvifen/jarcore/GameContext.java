/*
 * Holds one shared context per player slot: a lazily filled map of chat rooms keyed by game id,
 * the API version and game name, and the logger that chat code writes through. Chat request
 * objects read the game name from the ME context, so setApi must be called on getInstance() before
 * those requests are built.
 */
package com.renvifen.jarcore;

import com.renvifen.jarcore.chat.controller.ChatRoomController;
import com.renvifen.jarcore.util.log.ILogger;
import com.renvifen.jarcore.util.log.NullLogger;

import java.util.HashMap;
import java.util.Map;

public class GameContext {
    private static final String TAG = GameContext.class.getCanonicalName();

    public enum Player {
        ME,
        OPPONENT,
        OPPONENT_2,
        OPPONENT_3,
        OPPONENT_N;

        /**
         * Each enum constant owns its own context, created when the enum is initialised, so every
         * slot has a separate chat room map, API and logger.
         */
        private final GameContext INST = new GameContext();
    }

    private GameContext() {
    }

    public static GameContext getInstance(Player player) {
        return player.INST;
    }

    public static GameContext getInstance() {
        return Player.ME.INST;
    }

    private final Map<String, ChatRoomController> chatRoomMap = new HashMap<String, ChatRoomController>();
    /**
     * Creates and caches a room on the first request for a game id, so later calls with the same
     * id return the same controller and its stored messages.
     */
    public ChatRoomController getChatRoom(String gameId) {
        ChatRoomController room = chatRoomMap.get(gameId);
        if (room == null) {
            room = new ChatRoomController(this, gameId);
            chatRoomMap.put(gameId, room);
        }
        return room;
    }

    public class Api {
        public final int version;
        public final String game;
        public Api(int version, String game) {
            this.version = version;
            this.game = game;
        }
    }

    private Api api = null;
    public void setApi(int version, String game) {
        api = new Api(version, game);
    }
    public Api getApi() {
        return api;
    }

    private ILogger logger = new NullLogger();
    public ILogger log() {
        return logger;
    }
    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
