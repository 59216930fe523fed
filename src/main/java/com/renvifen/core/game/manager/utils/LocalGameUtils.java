/*
 * Builds and advances two-player games played on one device, and keeps a stored summary in step
 * with each game. createLocalGame seats the stored user as player 1 and a local second player with
 * id -1, and createGameSummary derives the home-list summary from that game. Each playTurn raises
 * the finished state's version, checks whether the game has ended, rerolls both players' dice and
 * passes the turn. forfeit ends the game with a resignation instead. Both change the game in
 * place, and they update the summary only when storage already holds one under the game id.
 */
package com.renvifen.core.game.manager.utils;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class LocalGameUtils {

    public static DiceGame createLocalGame() {
        Preferences preferences = Preferences.getInstance();

        // Local game
        DiceGame diceGame = new DiceGame();
        // A random UUID gives the game an id without any server, and playTurn and forfeit use it
        // as the storage key.
        diceGame.setGameId(UUID.randomUUID().toString());
        diceGame.setCreatedDate(new Date());
        diceGame.setVersion(0L);
        diceGame.setStatus(GenericGameSummary.PLAYING);

        // Player 1
        DicePlayer player1 = new DicePlayer();
        player1.setUserId(preferences.getUserId());
        player1.setName(preferences.getName());
        player1.setDisplayName(preferences.getName());
        player1.setPictureUrlMedium(preferences.getMediumUrl());
        player1.setStateVersion(0L);
        // Only player 1 gets dice here because player 1 moves first; player 2 first receives dice
        // in playTurn, which rerolls both players.
        player1.setRolledDice(rollDice());

        // Player 2
        DicePlayer player2 = new DicePlayer();
        // The second seat has no account, so its id is -1 and its name comes from a string
        // resource; it gets no picture URL.
        player2.setUserId(-1L);
        player2.setName(Res.getString(R.string.player_two));
        player2.setDisplayName(Res.getString(R.string.player_two));
        player2.setStateVersion(0L);

        // Set players and current turn
        diceGame.setPlayer1(player1);
        diceGame.setPlayer2(player2);
        diceGame.setCurrentPlayerId(player1.getUserId());

        return diceGame;
    }

    /**
     * Generates a summary of a local game.
     */
    public static DiceGameSummary createGameSummary(DiceGame diceGame){
        DicePlayer player1 = diceGame.getPlayer1();
        DicePlayer player2 = diceGame.getPlayer2();

        DiceGameSummary summary = new DiceGameSummary();
        summary.setGameId(diceGame.getGameId());
        summary.setCreatedDate(diceGame.getCreatedDate());
        summary.setOpponentUserId(player2.getUserId());
        summary.setOpponentName(player2.getName());
        summary.setOpponentDisplayName(player2.getDisplayName());
        // It is always the user's turn at creation, matching createLocalGame, where player 1 holds
        // the current turn.
        summary.setYourTurn(true);
        summary.setPlayer1(player1);
        summary.setPlayer2(player2);
        summary.setUsersTurn(player1.getUserId());
        summary.setStatus(GenericGameSummary.PLAYING);
        // With no winner or resigner yet, both are -1; a finished tie records -2 instead, set by
        // checkForGameOver.
        summary.setWinningPlayerId(-1L);
        summary.setResigningPlayerId(-1L);
        return summary;
    }

    public static DiceGame playTurn(DiceGame game, DiceState finalState) {
        DicePlayer player1 = game.getPlayer1();
        DicePlayer player2 = game.getPlayer2();

        // The played state's version goes up by one, e.g. 4 to 5, and the state is marked as not
        // needing play before any game-over check.
        finalState.setStateVersion(finalState.getStateVersion() + 1L);
        finalState.setNeedsToPlay(false);
        // This runs before the reroll and the turn change, so the result is decided from the
        // scores as they stand after this turn.
        checkForGameOver(game);
        player1.setRolledDice(rollDice());
        player2.setRolledDice(rollDice());
        // The turn alternates: if player 1 was current, player 2 becomes current, otherwise player
        // 1 does.
        game.setCurrentPlayerId(
            game.getPlayer1().getUserId() == game.getCurrentPlayerId()
                    ? player2.getUserId() : player1.getUserId());

        DiceGameSummary summary = Application.getStorage().get(game.getGameId(), DiceGameSummary.class);
        // With no stored summary the game is still updated and returned, but its version is not
        // raised and nothing is saved.
        if(summary != null){
            game.setVersion(game.getVersion() + 1L);
            // The opponent fields are filled from whichever player now holds the turn.
            if (game.getPlayer1().getUserId() == game.getCurrentPlayerId()) {
                summary.setOpponentDisplayName(player1.getDisplayName());
                summary.setOpponentName(player1.getName());
                summary.setOpponentPictureUrlMedium(player1.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(player1.getPictureUrlSmall());
                summary.setLastMoveDate(game.getLastMoveDate());
            }else {
                summary.setOpponentDisplayName(player2.getDisplayName());
                summary.setOpponentName(player2.getName());
                summary.setOpponentPictureUrlMedium(player2.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(player2.getPictureUrlSmall());
                summary.setLastMoveDate(game.getLastMoveDate());
            }
            summary.setStatus(game.getStatus());
            summary.setGameOverDate(game.getGameOverDate());
            summary.setWinningPlayerId(game.getWinningPlayerId());
            // The summary and the game are both written under the same game id key.
            Application.getStorage().put(game.getGameId(), summary);
            Application.getStorage().put(game.getGameId(), game);
        }
        return game;
    }

    private static int[] rollDice(){
        Random gen = new Random();
        // Each roll makes twenty dice, each from nextInt(6) + 1, so every value is 1 through 6
        // because nextInt(6) yields 0 through 5.
        int[] rolledDice = new int[20];

        for(int i=0; i < 20; i++){
            rolledDice[i] = gen.nextInt(6) + 1;
        }

        return rolledDice;
    }

    private static void checkForGameOver(DiceGame game) {
        // The game ends once player 2's state shows a turn count of exactly 13; with no state yet,
        // nothing happens.
        if (game.getPlayer2().getState() != null
                && game.getPlayer2().getState().getTurnCount() == 13) {
            DicePlayer player1 = game.getPlayer1();
            DicePlayer player2 = game.getPlayer2();

            // game is over
            if (player1.getScore() > player2.getScore()) {
                game.setWinningPlayerId(player1.getUserId());
                game.setStatus(GenericGameSummary.WON);
            } else if (player2.getScore() > player1.getScore()) {
                game.setWinningPlayerId(player2.getUserId());
                game.setStatus(GenericGameSummary.WON);
            } else {
                // A tie records -2 as the winning id with TIED status; otherwise the higher score
                // wins, e.g. 250 against 240 makes player 1 the winner.
                game.setWinningPlayerId(-2L);
                game.setStatus(GenericGameSummary.TIED);
            }
            // The end date copies the last move date rather than the current time.
            game.setGameOverDate(game.getLastMoveDate());
        }
    }

    public static void forfeit(DiceGame game, DicePlayer user) {
        // Set end game status
        game.setGameOverDate(new Date());
        game.setLastMoveDate(new Date());

        // Force resigning user as loser
        if(game.getPlayer1() == user) {
            game.setCurrentPlayerId(game.getPlayer2().getUserId());
        } else {
            game.setCurrentPlayerId(game.getPlayer1().getUserId());
        }
        game.setResigningPlayerId(user.getUserId());
        game.setStatus(GenericGameSummary.RESIGNED);

        // Add any summary info
        Preferences prefs = Preferences.getInstance();
        DiceGameSummary summary = Application.getStorage().get(game.getGameId(), DiceGameSummary.class);
        if(summary != null) {
            DicePlayer player1 = game.getPlayer1();
            DicePlayer player2 = game.getPlayer2();

            // Set version
            game.setVersion(game.getVersion() + 1L);
            // The opponent fields come from player 1 when player 1's id equals the stored user id,
            // otherwise from player 2.
            if (game.getPlayer1().getUserId() == prefs.getUserId()) {
                // Setup user data for player1
                summary.setOpponentDisplayName(player1.getDisplayName());
                summary.setOpponentName(player1.getName());
                summary.setOpponentPictureUrlMedium(player1.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(player1.getPictureUrlSmall());
                summary.setLastMoveDate(game.getLastMoveDate());
            } else {
                // Setup user data for player2
                summary.setOpponentDisplayName(player2.getDisplayName());
                summary.setOpponentName(player2.getName());
                summary.setOpponentPictureUrlMedium(player2.getPictureUrlMedium());
                summary.setOpponentPictureUrlSmall(player2.getPictureUrlSmall());
                summary.setLastMoveDate(game.getLastMoveDate());
            }
            summary.setStatus(game.getStatus());
            summary.setGameOverDate(game.getGameOverDate());
            summary.setWinningPlayerId(game.getWinningPlayerId());
            summary.setResigningPlayerId(game.getResigningPlayerId());
            // Only the summary is written back here; the game's changes stay on the passed object.
            Application.getStorage().put(summary.getGameId(), summary);
        }
    }
}
