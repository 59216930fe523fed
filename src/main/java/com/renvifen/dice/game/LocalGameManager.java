/*
 * Saves locally played dice games through the application's ORMLite DAOs, pairing each DiceGame
 * row with a DiceGameSummary row found by game id. createLocalGame stores a game with the local
 * user as player1 and a player2 with id -1, then stores its summary. playTurn and forfeit each
 * bump the game version, move the local user id to the other player slot, and refresh the
 * summary's opponent and result fields. SQL errors are printed and swallowed.
 */
package com.renvifen.dice.game;

import com.j256.ormlite.dao.Dao;
import com.renvifen.core.Application;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.R;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class LocalGameManager {
	/**
	 * Creates a new game for the player and create a summary record
	 * @return the id of the new game, or -1 if it could not be stored
	 */
	public static long createLocalGame() {
		// Stays -1 unless both inserts succeed, so a stored game whose summary insert fails still
		// returns -1.
		long result = -1;
		Dao<DiceGame, Long> gameDb = Application.getHelper().getDiceGameDao();
		Dao<DiceGameSummary, Long> summaryDb = Application.getHelper().getDiceGameSummaryDao();
		Preferences preferences = Preferences.getInstance();
		DiceGame game = new DiceGame();
		game.setGameId("-1");
		game.setCreatedDate(new Date());
		game.setVersion(0);
		game.setStatus(3);
		DicePlayer player1 = new DicePlayer();
		player1.setUserId(preferences.getUserId());
		player1.setName(preferences.getName());
		player1.setDisplayName(preferences.getName());
		player1.setPictureUrlMedium(preferences.getMediumUrl());
		player1.setStateVersion(0);
		DicePlayer player2 = new DicePlayer();
		player2.setUserId(-1);
		player2.setName("Player2");
		player2.setDisplayName("Player2");
		player2.setStateVersion(0);
		
		game.setPlayer1(player1);
		game.setPlayer2(player2);
		game.setCurrentPlayerId(player1.getUserId());
		try {
			gameDb.create(game);
			// create game summary
			DiceGameSummary summary = new DiceGameSummary();
			summary.setGameId(""+game.getId());
			summary.setCreatedDate(game.getCreatedDate());
			summary.setOpponentUserId(player2.getUserId());
			summary.setOpponentName(player2.getName());
			summary.setOpponentDisplayName(player2.getDisplayName());
			summary.setYourTurn(true);//we are the creating player, so its our turn.
			summary.setPlayer1(player1);
			summary.setPlayer2(player2);
			summary.setUsersTurn(player1.getUserId());
			summary.setStatus(3);
			summary.setWinningPlayerId(-1);
			summary.setResigningPlayerId(-1);
			summaryDb.create(summary);
			result = game.getId();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Requires a summary row for the game: an empty query makes get(0) throw
	 * IndexOutOfBoundsException, which the SQLException handler does not catch. The state passed
	 * in has its version raised by one and its needs-to-play flag cleared before the game-over
	 * check.
	 */
	public static DiceGame playTurn(DiceGame game, DiceState state) {
		Dao<DiceGame, Long> gameDb = Application.getHelper().getDiceGameDao();
		Dao<DiceGameSummary, Long> summaryDb = Application.getHelper().getDiceGameSummaryDao();
		Preferences prefs = Preferences.getInstance();
		DicePlayer player1 = game.getPlayer1();
		DicePlayer player2 = game.getPlayer2();
		state.setStateVersion(state.getStateVersion()+1);
		state.setNeedsToPlay(false);
		// Runs before the id swap below, so any winningPlayerId it sets is the id that player held
		// before this turn's swap.
		checkForGameOver(game);
		try {
			List<DiceGameSummary> summaries = summaryDb.queryForEq("gameId", game.getId());
			DiceGameSummary summary = summaries.get(0);
			game.setVersion(game.getVersion()+1);
			// Example: local id 42 in player1 makes player2 42 and player1 -1, and the summary's
			// opponent fields then come from player1, the slot now marked -1.
			if (game.getPlayer1().getUserId() == prefs.getUserId()) {
				// you are 1, opponent is player2
				player2.setUserId(prefs.getUserId());
				player1.setUserId(-1);
				summary.setOpponentDisplayName(player1.getDisplayName());
				summary.setOpponentName(player1.getName());
				summary.setOpponentPictureUrlMedium(player1.getPictureUrlMedium());
				summary.setOpponentPictureUrlSmall(player1.getPictureUrlSmall());
				DiceState ds = player1.getState();
				if (ds != null) {
					summary.setLastMove(ds.getLastPlayed());
				}
				summary.setLastMoveDate(game.getLastMoveDate());
			} else {
				// you are player2, opponent is 1
				player1.setUserId(prefs.getUserId());
				player2.setUserId(-1);
				summary.setOpponentDisplayName(player2.getDisplayName());
				summary.setOpponentName(player2.getName());
				summary.setOpponentPictureUrlMedium(player2.getPictureUrlMedium());
				summary.setOpponentPictureUrlSmall(player2.getPictureUrlSmall());
				DiceState ds = player2.getState();
				if (ds != null) {
					summary.setLastMove(ds.getLastPlayed());
				}
				summary.setLastMoveDate(game.getLastMoveDate());
			}
			// The summary copies status, game-over date and winner from the game after the check,
			// so a game ended by this turn shows as over in its summary.
			summary.setStatus(game.getStatus());
			summary.setGameOverDate(game.getGameOverDate());
			summary.setWinningPlayerId(game.getWinningPlayerId());
			summaryDb.update(summary);
			gameDb.update(game);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return game;
	}

	/**
	 * checks for game over, if the game is over, then calculates the winner; if the score is tied leaves it unset
	 * @param game the dice game
	 */
	private static void checkForGameOver(DiceGame game) {
		// The game ends only when player2's state reaches exactly 13 turns; player1's turn count
		// is not consulted, and a null state means the game is not over.
		if (game.getPlayer2().getState() != null) {
			if (game.getPlayer2().getState().getTurnCount() == 13) {
				DicePlayer player1 = game.getPlayer1();
				DicePlayer player2 = game.getPlayer2();
				// Example: scores 210 and 180 give player1's id as winner with status 4; equal
				// scores set status 5 and leave winningPlayerId as it was.
				if (player1.getScore() > player2.getScore()) {
					game.setWinningPlayerId(player1.getUserId());
					game.setStatus(4);
				} else if (player2.getScore() > player1.getScore()) {
					game.setWinningPlayerId(player2.getUserId());
					game.setStatus(4);
				} else {
					//tie
					game.setStatus(5);
				}
				// Uses the last move date rather than the current time, so the end date matches
				// the final move.
				game.setGameOverDate(game.getLastMoveDate());
			}
		}
	}

	/**
	 * Marks the game as forfeited by the given user and updates its summary.
	 *
	 * @param game the forfeited game
	 * @param user the forfeiting user
	 */
	public static void forfeit(DiceGame game, DicePlayer user) {
		game.setGameOverDate(new Date());
		game.setLastMoveDate(new Date());
		game.setLastMove("");
		// Compared by reference, so user counts as player1 only if it is the very object returned
		// by getPlayer1; any other object, even an equal one, is treated as player2.
		if (game.getPlayer1() == user) {
			game.setCurrentPlayerId((game.getPlayer2().getUserId()));
		} else {
			game.setCurrentPlayerId((game.getPlayer1().getUserId()));
		}
		// Recorded before the id swap below, so it keeps the forfeiting user's id as passed in.
		game.setResigningPlayerId(user.getUserId());
		game.setStatus(6);
		// Only the summary row is persisted here; this method does not write the game object's
		// changes to the game table.
		Dao<DiceGameSummary, Long> summaryDb = Application.getHelper().getDiceGameSummaryDao();
		Preferences prefs = Preferences.getInstance();
		try {
			List<DiceGameSummary> summaries = summaryDb.queryForEq("gameId", game.getId());
			DiceGameSummary summary = summaries.get(0);
			DicePlayer player1 = game.getPlayer1();
			DicePlayer player2 = game.getPlayer2();
			game.setVersion(game.getVersion()+1);
			if (game.getPlayer1().getUserId() == prefs.getUserId()) {
				// you are 1, opponent is player2
				player1.setUserId(-1);
				player2.setUserId(prefs.getUserId());
				summary.setOpponentDisplayName(player1.getDisplayName());
				summary.setOpponentName(player1.getName());
				summary.setOpponentPictureUrlMedium(player1.getPictureUrlMedium());
				summary.setOpponentPictureUrlSmall(player1.getPictureUrlSmall());
				// A player with no state yet gets the played_noturns string as the last move
				// instead of reading from a null state.
				if (player1.getState() == null) {
					summary.setLastMove(Application.getContext().getString(R.string.played_noturns));
				} else {
					summary.setLastMove(player1.getState().getLastPlayed());
				}
				summary.setLastMoveDate(game.getLastMoveDate());
			} else {
				// you are player2, opponent is 1
				player1.setUserId(prefs.getUserId());
				player2.setUserId(-1);
				summary.setOpponentDisplayName(player2.getDisplayName());
				summary.setOpponentName(player2.getName());
				summary.setOpponentPictureUrlMedium(player2.getPictureUrlMedium());
				summary.setOpponentPictureUrlSmall(player2.getPictureUrlSmall());
				if (player2.getState() == null) {
					summary.setLastMove(Application.getContext().getString(R.string.played_noturns));
				} else {
					summary.setLastMove(player2.getState().getLastPlayed());
				}
				summary.setLastMoveDate(game.getLastMoveDate());
			}
			summary.setStatus(game.getStatus());
			summary.setGameOverDate(game.getGameOverDate());
			summary.setWinningPlayerId(game.getWinningPlayerId());
			summaryDb.update(summary);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
}
