/*
 * Base view of a stats page: the constructor inflates the shared layout into itself and binds the
 * info rows, XP widgets and summary views. setDetails has the subclass fill the header and XP part
 * first, then fills the four number rows here from the same stats. Null stats leave everything
 * unchanged.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.stats.api.models.StatsExtended;
import com.renvifen.core.stats.api.models.XP;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;
import com.renvifen.dice.ui.AnimatedProgressBar;

public abstract class StatsView extends LinearLayout {
	protected StatsInfoItem statsWins;
	protected StatsInfoItem statsGamesPlayed;
	protected StatsInfoItem statsHighestScore;
	protected StatsInfoItem statsMultiYahtzees;
	protected TextView level;
	protected TextView xpAmount;
	protected AnimatedProgressBar progressBar;
	protected View statsXp;
	protected View tournamentSummary;
	protected View dmsSummary;

	/**
	 * Read once when the class is loaded, from a configurable integer setting.
	 */
	public static final int MAX_LEVEL = Settings.getMutableInt(R.integer.achievement_max_level);

	public StatsView(Context context) {
		super(context);
		// Runs inside the constructor, so an overriding initialize executes before the subclass's
		// own field initializers and constructor body.
		setupLayout();
	}

	private void setupLayout() {
		// With this as the root, the layout is attached here and the returned view is this layout
		// itself.
		View view = View.inflate(getContext(), R.layout.stats_view, this);
		setBackgroundColor(Res.getColor(R.color.fragment_achievements_statsheader_background));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		initialize(view);
	}

	protected void initialize(View view) {
		// Skipped in the layout editor, leaving every field null there.
		if(!this.isInEditMode()) {
			statsWins = (StatsInfoItem) view.findViewById(R.id.stats_wins);
			statsGamesPlayed = (StatsInfoItem) view.findViewById(R.id.stats_games_played);
			statsHighestScore = (StatsInfoItem) view.findViewById(R.id.stats_high_score);
			statsMultiYahtzees = (StatsInfoItem) view.findViewById(R.id.stats_multi_yahtzee);
			level = (TextView) view.findViewById(R.id.level);
			progressBar = (AnimatedProgressBar) view.findViewById(R.id.progressBar);
			xpAmount = (TextView) view.findViewById(R.id.xp_amount);
			statsXp = view.findViewById(R.id.stats_xp);
			tournamentSummary = view.findViewById(R.id.stats_tournament_summary);
			dmsSummary = view.findViewById(R.id.stats_dms_summary);
		}
	}

	public void setDetails(StatsExtended statsExtended, XP xp, long userId) {
		if(statsExtended != null) {
			// The subclass part runs first; both parts call statsExtended.getStats(), so they need
			// it to return stats.
			setNameAndXpDetails(statsExtended, xp, userId);
			setStatsInfoDetails(statsExtended);
		}
	}

	private void setStatsInfoDetails(StatsExtended statsExtended) {
		// Each row gets a lower-cased title and its count formatted with the number format from
		// Res.
		statsWins.setStatsTitle(Res.capsString(R.string.wins, FontViewUtils.CAPS_LOWER));
		statsWins.setStatsLabel(Res.getNumberFormat().format(statsExtended.getStats().getWins()));
		statsGamesPlayed.setStatsTitle(Res.capsString(R.string.stats_games_played, FontViewUtils.CAPS_LOWER));
		statsGamesPlayed.setStatsLabel(Res.getNumberFormat().format(statsExtended.getStats().getTotalGames()));
		statsHighestScore.setStatsTitle(Res.capsString(R.string.highest_score, FontViewUtils.CAPS_LOWER));
		statsHighestScore.setStatsLabel(Res.getNumberFormat().format(statsExtended.getStats().getHighestScore()));
		statsMultiYahtzees.setStatsTitle(Res.capsString(R.string.stats_multi_yahtzees, FontViewUtils.CAPS_LOWER));
		statsMultiYahtzees.setStatsLabel(Res.getNumberFormat().format(statsExtended.getStats().getMultiFiveOfAKindGames()));
	}

	/**
	 * Fills the player header and XP section; each subclass decides what is shown.
	 */
	protected abstract void setNameAndXpDetails(StatsExtended statsExtended, XP xp, long userId);
}
