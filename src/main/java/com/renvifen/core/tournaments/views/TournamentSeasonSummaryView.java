/*
 * Fills the parent's season-summary layout with the player's statistics for the tournament season
 * returned by Tournaments.getActiveSeason(). When there is no active season, all three quantities
 * show "--" and the left button gets no listener. Otherwise the left button opens the season
 * leaderboards for that season's key. The right button never gets a listener.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.lobby.ui.views.SeasonSummaryView;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;
import com.renvifen.dice.free.R;

import timber.log.Timber;

public class TournamentSeasonSummaryView extends SeasonSummaryView {
	@SuppressWarnings("unused")
	public TournamentSeasonSummaryView(Context context) {
		super(context);
	}

	@SuppressWarnings("unused")
	public TournamentSeasonSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public TournamentSeasonSummaryView(Context context, AttributeSet attrs,
	                                   int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected OnClickListener getRightButtonClickListener() {
		return null;
	}

	@Override
	protected OnClickListener getLeftButtonClickListener() {
		// The active season is checked once when the listener is built and read again when the
		// button is clicked, because it can change or disappear in between. A click does nothing
		// if, by then, the season is null or has no season record.
		return Tournaments.getActiveSeason() != null ? new OnClickListener() {
			@Override
			public void onClick(View v) {
				final TournamentSeasonDto activeSeason = Tournaments.getActiveSeason();
				if (activeSeason == null || activeSeason.getSeason() == null) {
					return;
				}
				final String seasonKey = activeSeason.getSeason().getSeasonKey();
				// The leaderboard screen receives the season key under "season.id" through the
				// intent built here.
				getContext().startActivity(new Intents.Builder("tournamentSeasonLeaderboards.VIEW").add("season.id", seasonKey).toIntent());
			}
		} : null;
	}

	@Override
	protected void setContent() {
		TournamentSeasonDto seasonDto = Tournaments.getActiveSeason();
		final boolean hasActiveSeason = seasonDto != null;
		if (!hasActiveSeason) {
			Timber.d("There is no active Tournament season");
		}
		// headerView and the stat views belong to the parent layout. The header text is set
		// whether or not a season is active.
		TextView headerTextView = (TextView) headerView.findViewById(R.id.headerText);
		headerTextView.setText(getHeaderText());
		stat1Image.setImageResource(R.drawable.fragment_tournament_lobby_summary_trophies);
		stat2Image.setImageResource(R.drawable.fragment_tournament_lobby_summary_avgscore);
		stat3Image.setImageResource(R.drawable.fragment_tournament_lobby_summary_gamesplayed);
		// Each of the three stats reads the same player record, falling back to "--" when
		// seasonDto is null.
		stat1Qty.setText(hasActiveSeason ? String.valueOf(seasonDto.getPlayer().getTotalRewards()) : "--");
		stat2Qty.setText(hasActiveSeason ? String.valueOf(seasonDto.getPlayer().getAverageScore()) : "--");
		stat3Qty.setText(hasActiveSeason ? String.valueOf(seasonDto.getPlayer().getTotalEntries()) : "--");
		stat1Type.setText(R.string.fragment_tournament_lobby_stat1_type);
		stat2Type.setText(R.string.fragment_tournament_lobby_stat2_type);
		stat3Type.setText(R.string.fragment_tournament_lobby_stat3_type);
	}
}
