/*
 * Gson model for a tagged-leaderboard reply: one page of leaderboard entries plus the total entry
 * count across all pages.
 */
package com.renvifen.core.biggestwinner.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

public class BiggestWinnerLeaderboardGetResponse {

	@Expose
	List<LeaderboardEntry> leaderboard;

	@Expose
	int totalEntries;

	public List<LeaderboardEntry> getLeaderboard() {
		return leaderboard;
	}

	public int getTotalEntries() {
		return totalEntries;
	}
}
