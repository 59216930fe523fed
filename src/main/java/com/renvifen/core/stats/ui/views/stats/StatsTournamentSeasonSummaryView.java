/*
 * A tournament season summary for the stats page. It supplies the header and right-button text and
 * sets the button's text size. The button logs an analytics event and then opens the tournament
 * submenu.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.views.TournamentSeasonSummaryView;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

public class StatsTournamentSeasonSummaryView extends TournamentSeasonSummaryView {
	public StatsTournamentSeasonSummaryView(Context context) {
		super(context);
	}

	public StatsTournamentSeasonSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatsTournamentSeasonSummaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getHeaderText() {
		return R.string.tournament_stats;
	}

	@Override
	protected int getRightButtonText() {
		return R.string.more_tournaments;
	}

	@Override
	protected void initButtons() {
		super.initButtons();
		// Set after super.initButtons() returns, so this 13 dp text size is the last one applied
		// here.
		getRightButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
	}

	@Override
	protected OnClickListener getRightButtonClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event records that the lobby was shown from stats. The context is then cast
				// to BaseActivity, so this view must live in one.
				Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.stats));
				((BaseActivity)getContext()).startActivity(new Intents.Builder("tournamentSubmenu.VIEW").toIntent());
			}
		};
	}
};
