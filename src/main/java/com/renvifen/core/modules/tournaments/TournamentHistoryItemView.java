/*
 * A list row for one past tournament that shows its name, end date, final rank, best score and
 * prize won, and reports a click to a leaderboard listener with the tournament id.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPlayerDto;

import java.text.SimpleDateFormat;

public class TournamentHistoryItemView extends LinearLayout {
	
	/**
	 * One static formatter is shared by all rows and shows the end date as two-digit month, day
	 * and year separated by slashes.
	 */
	static final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
	
	private TextView title;
	private TextView date;
	private TextView prize;
	private TextView score;
	private TextView rank;
	private MyTournamentsFragment.ViewLeaderboardListener viewLeaderboardListener;

	public TournamentHistoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views are looked up only once inflation finishes, so calling setModel before this
		// runs would hit null fields.
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		score = (TextView) findViewById(R.id.score);
		rank = (TextView) findViewById(R.id.rank);
		prize = (TextView) findViewById(R.id.prize);
	}
	
	public void setModel(final TournamentHistoryDto model) {
		TournamentDto tournament = model.getTournament();
		TournamentPlayerDto player = model.getPlayer();
		
		title.setText(tournament.getName());
		date.setText(formatter.format(tournament.getEnd()));
		rank.setText(""+player.getFinalRank());
		score.setText(""+player.getMaxScore());
		
		// A missing prize shows as 0 rather than the text null, which string concatenation would
		// otherwise produce.
		if (player.getPrizeWon() != null) {
			prize.setText(""+player.getPrizeWon());
		} else {
			prize.setText("0");
		}
		
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setViewLeaderboardListener may be called
				// before or after setModel; with no listener set, clicks do nothing.
				if (viewLeaderboardListener != null) {
					viewLeaderboardListener.view(model.getTournament().getId());
				}
			}
		});
	}
	
	public void setViewLeaderboardListener(MyTournamentsFragment.ViewLeaderboardListener viewLeaderboardListener) {
		this.viewLeaderboardListener = viewLeaderboardListener;
	}

}
