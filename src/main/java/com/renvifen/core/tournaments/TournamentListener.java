package com.renvifen.core.tournaments;

/**
 * Implementations are notified per game, identified by the tournament's string id.
 */
public interface TournamentListener {

    /**
     * Called when a game for the tournament has been created.
     * @param tournamentId the id of the tournament
     */
    public void onTournamentGameCreated(String tournamentId);
}
