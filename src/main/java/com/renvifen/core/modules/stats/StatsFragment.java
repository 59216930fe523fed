/*
 * Fetches one user's game statistics and shows them as text fields and a pie chart. onViewCreated
 * prepares preferences and the number formatter, then passes the hosting activity's intent to
 * onNewIntent. onNewIntent picks the user id, shows a spinner and sends a v2 or v3 request
 * depending on Config.API_VERSION. Each response handler reduces its result to a Stats object or
 * null and calls loadStats, which hides the spinner and either fills the view or shows the
 * not-found state. loadStats writes to the views bound in onCreateView, and onNewIntent reads
 * prefs, so both must be set up before a request is made or answered.
 */
package com.renvifen.core.modules.stats;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.v2.V2StatsGetRequest;
import com.renvifen.core.modules.stats.v2.V2StatsGetResponse;
import com.renvifen.core.modules.stats.v2.V2UsersStats;
import com.renvifen.core.modules.stats.v3.Stats;
import com.renvifen.core.modules.stats.v3.StatsGetRequest;
import com.renvifen.core.modules.stats.widgets.PieChart;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.widgets.ScalingTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StatsFragment extends BaseFragment {
	private ImageView profilePicture;
	private ImageView statsGraph;
	private ScalingTextView titlePlayerName;
	private TextView highestScore;
	private TextView lowestScore;
	private TextView averageScore;
	private TextView gamesPlayed;
	private TextView winRatio;
	private TextView wins;
	private TextView losses;
	private TextView ties;
	private TextView forfeits;
	private TextView roundHighScore;
	private TextView roundLowScore;
	private TextView roundAverageScore;
	private TextView roundsPlayed;
	private TextView totalScore;
	private LinearLayout v3Stats;
	private LinearLayout stats;
	private TextView notFound;
	private Preferences prefs;
	/**
	 * A grouping DecimalFormat for the current locale; in a locale that uses commas, 12345 shows
	 * as "12,345" and 1234.5678 shows as "1,234.568".
	 */
	private NumberFormat formatter;
	/**
	 * The id whose stats were requested; both handlers look up their result by this key.
	 */
	private long userId;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prefs = Preferences.getInstance();
		formatter = new DecimalFormat();
		formatter.setGroupingUsed(true);
		onNewIntent(getActivity().getIntent());
	}
	@Override
	public void onNewIntent(Intent intent) {
		// With no "user.id" extra, the signed-in user's own stats are shown.
		userId = intent.getLongExtra("user.id", prefs.getUserId());
		showSpinner();
		// Version 2 selects the v2 request and handler; any other value uses the v3 request.
		if(Config.API_VERSION == 2)
		{
			V2StatsGetRequest request = new V2StatsGetRequest(userId);
			APIAsyncClient.run(request.toAPIRequest(), v2StatsGetResponseHandler);
		}
		else
		{
			StatsGetRequest request = new StatsGetRequest(userId);
			APIAsyncClient.run(request.toAPIRequest(), statsGetResponseHandler);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This event is logged each time the view is created while tournaments are enabled.
		if(TournamentController.tournamentsEnabled())
		{
			Application.getAnalytics().log(Analytics.TOURNAMENT_standings_stats);
		}
		// Because the parent is null, the layout_* attributes on the layout's root are not
		// resolved against a container.
		View root = inflater.inflate(R.layout.stats_fragment, null, false);
		profilePicture = (ImageView)root.findViewById(R.id.profilePicture);
		statsGraph = (ImageView)root.findViewById(R.id.statsGraph);
		titlePlayerName = (ScalingTextView)root.findViewById(R.id.playerName);
		highestScore = (TextView)root.findViewById(R.id.highestScore);
		lowestScore = (TextView)root.findViewById(R.id.lowestScore);
		averageScore = (TextView)root.findViewById(R.id.averageScore);
		gamesPlayed = (TextView)root.findViewById(R.id.gamesPlayed);
		winRatio = (TextView)root.findViewById(R.id.winRatio);
		wins = (TextView)root.findViewById(R.id.wins);
		losses = (TextView)root.findViewById(R.id.losses);
		ties = (TextView)root.findViewById(R.id.ties);
		forfeits = (TextView)root.findViewById(R.id.forfeits);
		v3Stats = (LinearLayout)root.findViewById(R.id.v3Stats);
		roundHighScore = (TextView)root.findViewById(R.id.roundHighScore);
		roundLowScore = (TextView)root.findViewById(R.id.roundLowScore);
		roundAverageScore = (TextView)root.findViewById(R.id.roundAverageScore);
		roundsPlayed = (TextView)root.findViewById(R.id.roundsPlayed);
		totalScore = (TextView)root.findViewById(R.id.totalScore);
		notFound = (TextView)root.findViewById(R.id.notFound);
		stats = (LinearLayout)root.findViewById(R.id.stats);
		return(root);
	}
	private TypedAsyncHttpResponseHandler<HashMap<Long, Stats>> statsGetResponseHandler = new TypedAsyncHttpResponseHandler<HashMap<Long, Stats>>(new TypeToken<APIResponse<HashMap<Long, Stats>>>(){}){
		@Override
		public void onSuccess(APIResponse<HashMap<Long, Stats>> content) {
			HashMap<Long, Stats> data = content.getData();
			Stats stats = null;
			if(data != null)
			{
				// Results are keyed by user id. For the signed-in user, name and picture come from
				// local preferences, not from the response.
				stats = data.get(userId);
				if(stats != null && userId == prefs.getUserId())
				{
					stats.setName(prefs.getName());
					stats.setPictureUrlMedium(prefs.getMediumUrl());
				}
				// A user id that is missing from the map passes null, which loadStats shows as not
				// found.
				loadStats(stats);
			}
			else
			{
				loadStats(null);
			}
		}
	};
	/**
	 * Handles the v2 response, whose per-user V2UsersStats entry is converted with toStats. A null
	 * body or a missing entry both end in loadStats(null).
	 */
	private TypedAsyncHttpResponseHandler<V2StatsGetResponse> v2StatsGetResponseHandler = new TypedAsyncHttpResponseHandler<V2StatsGetResponse>(new TypeToken<APIResponse<V2StatsGetResponse>>(){}){
		@Override
		public void onSuccess(APIResponse<V2StatsGetResponse> content) {
			V2StatsGetResponse data = content.getData();
			V2UsersStats usersStat = null;
			if(data != null)
			{
				// Results are keyed by the requested user id.
				usersStat = data.getStats().get(userId);
				if(usersStat != null)
				{
					loadStats(usersStat.toStats());
				}
				else
				{
					loadStats(null);
				}
			}
			else
			{
				loadStats(null);
			}
		}
	};
	private void loadStats(Stats stats)
	{
		hideSpinner();
		// A null result and a user with zero games played both show the not-found state. Resigns
		// are not counted in this check, so a user whose only games are resigns (gamesPlayed 0)
		// also shows not found.
		if(stats == null || stats.getGamesPlayed() == 0)
		{
			displayNotFound();
		}
		else
		{
			this.stats.setVisibility(View.VISIBLE);
			notFound.setVisibility(View.GONE);
			titlePlayerName.setText(stats.getName());

			setFieldToFormattedNumber(highestScore, stats.getHighestScore());
			setFieldToFormattedNumber(lowestScore, stats.getLowestScore());
			setFieldToFormattedNumber(averageScore, stats.getAverageScore());
			// The games-played total includes resigns; for example, 8 played and 2 resigned show
			// as 10.
			setFieldToFormattedNumber(gamesPlayed, stats.getGamesPlayed() + stats.getResigns());
			float winRatioCalculation = 0;
			if ((stats.getGamesPlayed() + stats.getResigns()) > 0)
			{
				// The ratio uses the same total as the games-played field: 3 wins out of 8 played
				// plus 2 resigned gives 30.
				winRatioCalculation = (((float)stats.getWins() / (float)(stats.getGamesPlayed() + stats.getResigns())) * 100);
			}
			// "%.0f" rounds to a whole percent in the default locale; for example, 2 wins out of 3
			// gives 66.67, shown as "67%".
			String percent = String.format("%.0f%%", winRatioCalculation);
			winRatio.setText(percent);
			setFieldToFormattedNumber(wins, stats.getWins());
			setFieldToFormattedNumber(losses, stats.getLosses());
			setFieldToFormattedNumber(ties, stats.getTies());
			setFieldToFormattedNumber(forfeits, stats.getResigns());
			Avatars.setAvatar(profilePicture, stats.getPictureUrlMedium());

			// Each section's value is that outcome's count, so the slices are sized from wins,
			// losses, ties and resigns.
			ArrayList<PieChart.PieItem> sections = new ArrayList<PieChart.PieItem>();
			sections.add(new PieChart.PieItem(stats.getWins(),    "Wins",       0.0f, 0xFF82C507));
			sections.add(new PieChart.PieItem(stats.getLosses(),  "Losses",     0.0f, 0xFFC51906));
			sections.add(new PieChart.PieItem(stats.getTies(),    "Ties",       0.0f, 0xFF7570E0));
			sections.add(new PieChart.PieItem(stats.getResigns(), "Resigns",    0.0f, 0xFF9B9374));

			// The PieChart is never added to a layout. Instead it is invalidated and drawn
			// straight onto a Canvas over a 100x100 bitmap, and that bitmap is what the ImageView
			// shows.
			Bitmap mBackgroundImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			PieChart sview = new PieChart(Application.getContext());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(100, 100);
			sview.setLayoutParams(layoutParams);
			sview.setGeometry(100,100, 2, 2, 2, 2);
			sview.setSkinParams(0xFFFFFF);
			sview.setData(sections);
			sview.invalidate();
			Canvas canvas = new Canvas(mBackgroundImage);
			sview.draw(canvas);
			statsGraph.setImageBitmap(mBackgroundImage);
			
			statsGraph.setVisibility(View.VISIBLE);
			
			// The round-level fields are filled only for API version 3. Otherwise the v3Stats
			// block keeps whatever visibility the layout gives it.
			if(Config.API_VERSION == 3)
			{
				v3Stats.setVisibility(View.VISIBLE);
				setFieldToFormattedNumber(roundHighScore, stats.getRoundHighScore());
				setFieldToFormattedNumber(roundAverageScore, stats.getRoundAverageScore());
				setFieldToFormattedNumber(roundLowScore, stats.getRoundLowScore());
				setFieldToFormattedNumber(totalScore, stats.getTotalScore());
				setFieldToFormattedNumber(roundsPlayed, stats.getRoundsPlayed());
			}
		}
	}
	/**
	 * Takes a double so that the int or long counts from Stats widen into it; the formatter
	 * applies locale grouping.
	 */
	private void setFieldToFormattedNumber(TextView field, double input)
	{
		field.setText(formatter.format(input));
	}
	/**
	 * Hides the stats block and shows the not-found text. For the signed-in user, the avatar and
	 * name come from preferences so the header still identifies them; for other users the header
	 * is left as it was.
	 */
	private void displayNotFound()
	{
		stats.setVisibility(View.GONE);
		notFound.setVisibility(View.VISIBLE);
		if(userId == prefs.getUserId())
		{
			Avatars.setAvatar(profilePicture, prefs.getMediumUrl(), prefs.getUserId());
			titlePlayerName.setText(prefs.getName());
		}
		
	}
}
