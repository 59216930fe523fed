/*
 * A DMS season summary for the stats page: it supplies its own header and right-button text and
 * makes the right button open the DMS submenu.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.dicemaster.views.DmsSeasonSummaryView;
import com.renvifen.dice.free.R;

public class StatsDmsSeasonSummaryView extends DmsSeasonSummaryView {

	public StatsDmsSeasonSummaryView(Context context) {
		super(context);
	}

	public StatsDmsSeasonSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatsDmsSeasonSummaryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		// The right button is forced visible after the parent's init has returned.
		getRightButton().setVisibility(View.VISIBLE);
	}

	@Override
	protected int getHeaderText() {
		return R.string.dms_stats;
	}

	@Override
	protected int getRightButtonText() {
		return R.string.more_games;
	}

	@Override
	protected OnClickListener getRightButtonClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the DMS submenu activity through an intent built from its action name.
				getContext().startActivity(new Intents.Builder("dmsSubmenu.VIEW").toIntent());
			}
		};
	}
}
