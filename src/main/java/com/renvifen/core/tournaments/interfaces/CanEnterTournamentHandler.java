/*
 * Callback for the outcome of an entry check: a tournament needing commodities, a free one, or
 * none available.
 */
package com.renvifen.core.tournaments.interfaces;

import com.renvifen.core.tournaments.datasource.TournamentCommodity;

import java.util.List;

public interface CanEnterTournamentHandler {

    void onTournamentAvailableAndNotFree(List<TournamentCommodity> commoditiesRequired);

    void onTournamentFree();

    void onNoTournamentAvailable();
}
