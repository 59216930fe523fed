/*
 * Callback that receives either a fetched tournament or a failure signal.
 */
package com.renvifen.core.tournaments.interfaces;

import com.renvifen.core.tournaments.datasource.TournamentDto;

public interface TournamentGetListener {
    void onReceive(TournamentDto tournament);

    void onFailure();
}
