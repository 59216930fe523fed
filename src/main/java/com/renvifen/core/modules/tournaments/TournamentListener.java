/*
 * Callback that receives the id of a newly created tournament game.
 */
package com.renvifen.core.modules.tournaments;

public interface TournamentListener {
	void onTournamentGameCreated(String gameId);
}
