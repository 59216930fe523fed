/*
 * Runs games that exist only on this device. Creating a game or a rematch builds a fresh local
 * game, caches it and its summary, posts update events and passes the new id to the listener
 * synchronously. Turns and forfeits are applied through the local utilities and reported at once.
 * Promoted buddy, motd, decline and do-over do nothing and never call their listener.
 */
package com.renvifen.core.game.manager.impls;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.game.manager.utils.LocalGameUtils;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;

/**
 * GameManager implementation to manage local games.
 */
public class LocalGameManager extends BaseGameManager {

    @Override
    public void createGame(long opponentId, Enums.StartContext startContext, LoadGameListener gameListener) {
        // opponentId and startContext are not used for a local game.
        DiceGame game = createLocalGame();
        String id = game.getGameId();
        gameListener.onGame(id);
    }

    @Override
    public void createPromotedBuddyGame(long opponentId, Enums.StartContext startContext, LoadGameListener gameListener) {
        // no-op
    }

    @Override
    public void createMotdGame(long opponentId, Enums.StartContext startContext, LoadGameListener gameListener) {
        // no-op
    }

    @Override
    public void playTurn(DiceGame game, DiceState newState, TurnPostListener gameListener) {
        LocalGameUtils.playTurn(game, newState);
        // Success is reported immediately, with null for the remaining four arguments, because no
        // server is involved.
        gameListener.onTurnPosted(game.getGameId(), null, null, null, null);
    }

    @Override
    public void forfeit(DiceGame game, long stateVersion, TurnPostListener gameListener) {
        // The forfeit is charged to the currently active player, and stateVersion is ignored.
        LocalGameUtils.forfeit(game, game.getActivePlayer());
        gameListener.onTurnPosted(game.getGameId(), null, null, null, null);
    }

    @Override
    public void decline(DiceGame game, TurnPostListener gameListener) {
        // no op
    }

    @Override
    public void rematch(DiceGame game, Enums.StartContext startContext, LoadGameListener gameListener) {
        // The previous game is not reused, and the rematch is simply a new local game.
        DiceGame newGame = createLocalGame();
        String gameId = newGame.getGameId();
        gameListener.onGame(gameId);
    }

    @Override
    public void requestDoOver(DiceGame game, boolean updateClaimables, TurnPostListener gameListener) {
        // no-op
    }

    /**
     * The game and its summary are stored before the two events are posted, so both are already in
     * storage when the events go out.
     */
    public static DiceGame createLocalGame() {
        DiceGame game = LocalGameUtils.createLocalGame();

        // persist the game objects in storage
        BaseGameManager.save(game);

        // update game summary
        DiceGameSummary gameSummary = LocalGameUtils.createGameSummary(game);
        BaseGameManager.saveSummary(gameSummary);

        BaseGameManager.postGameUpdated(game);
        BaseGameManager.postGameListUpdated();

        return game;
    }
}
