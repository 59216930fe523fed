/*
 * Leaderboard entry view whose score text is one fixed value supplied through setScoreText rather
 * than taken from each entry.
 */
package com.renvifen.core.community.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

public class CommunityEventLeaderboardEntryView extends LeaderboardEntryView {
	private CharSequence scoreText;

	public CommunityEventLeaderboardEntryView(final Context context) {
		super(context);
	}

	public CommunityEventLeaderboardEntryView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CommunityEventLeaderboardEntryView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScoreText(final CharSequence scoreText) {
		this.scoreText = scoreText;
	}

	/**
	 * Ignores the entry and returns the stored text, which stays null until setScoreText is
	 * called.
	 */
	@Override
	protected CharSequence getScoreText(final LeaderboardEntry item) {
		return scoreText;
	}
}
