/*
 * Shows another player's stats page. It hides the level, progress bar, XP block and both season
 * summaries. It then fills the header from the user id, and the hands-per-game and last-five-games
 * views from the cached stats.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;

import com.renvifen.core.stats.api.models.StatsExtended;
import com.renvifen.core.stats.api.models.XP;
import com.renvifen.dice.free.R;

public class OtherPlayerStatsView extends StatsView {
	public OtherPlayerStatsView(Context context) {
		super(context);
	}

	@Override
	protected void setNameAndXpDetails(StatsExtended cachedStats, XP cachedXP, long userId) {
		level.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		statsXp.setVisibility(GONE);
		tournamentSummary.setVisibility(GONE);
		dmsSummary.setVisibility(GONE);
		((StatsHeaderView) findViewById(R.id.statsHeaderView)).setDetailsForOtherPlayer(userId, cachedStats);
		((StatsViewHandsPerGame) findViewById(R.id.statsViewHandPerGame)).setDetails(cachedStats.getStats());
		((StatsViewLastFiveGames) findViewById(R.id.statsViewLastFiveGames)).setDetails(cachedStats.getStats());
	}
}
