/*
 * Shows one player's statistics. onCreate reads the player name and user id from the intent
 * extras, starts the stats request, shows a placeholder avatar chosen from the user id and puts up
 * a cancelable loading dialog. showStats fills the text views, win ratio, last-update time and an
 * offscreen-drawn pie chart from the reply, or switches to the not-found layout. A parse error
 * leaves the screen through onBackPressed. Both the not-found return and the normal end of
 * showStats close the dialog.
 */
package com.renvifen.generic;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.analytics.AvatarResources;
import com.renvifen.analytics.RequestHelper;
import com.renvifen.dice.R;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiConfig;
import com.renvifen.dice.api.ApiRequest;
import com.renvifen.generic.widget.PieChart;
import com.renvifen.generic.widget.PieSlice;
import com.renvifen.generic.widget.ScalingTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivity extends BaseActivity {
	private ImageView profileImage;

	private ProgressDialog progressDialog;

	private TextView highestScoreView;

	private TextView lowestScoreView;

	private TextView averageScoreView;

	private TextView gamesPlayedView;

	private TextView winRatioView;

	private TextView winsView;

	private TextView lossesView;

	private TextView tiesView;

	private TextView forfeitsView;

	private TextView lastUpdatedView;

	private TextView notFoundView;

	private ScalingTextView playerNameView;

	private ImageView statsGraph;

	private RequestHelper imageLoader = new RequestHelper();

	static String logTag = "com.renvifen.generic.StatsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.stats);

		profileImage = (ImageView) findViewById(R.id.profilePicture);
		statsGraph = (ImageView) findViewById(R.id.statsGraph);
		playerNameView = (ScalingTextView) findViewById(R.id.playerName);
		highestScoreView = (TextView) findViewById(R.id.highestScore);
		lowestScoreView = (TextView) findViewById(R.id.lowestScore);
		averageScoreView = (TextView) findViewById(R.id.averageScore);
		gamesPlayedView = (TextView) findViewById(R.id.gamesPlayed);
		winRatioView = (TextView) findViewById(R.id.winRatio);
		winsView = (TextView) findViewById(R.id.wins);
		lossesView = (TextView) findViewById(R.id.losses);
		tiesView = (TextView) findViewById(R.id.ties);
		forfeitsView = (TextView) findViewById(R.id.forfeits);
		lastUpdatedView = (TextView) findViewById(R.id.lastUpdated);
		notFoundView = (TextView) findViewById(R.id.notFound);

		// Both extras are needed. With no extras at all, params is null and the next line throws.
		// A missing user id reads as 0.
		Bundle params = getIntent().getExtras();
		String playerName = params.getString("com.renvifen.dice.playerName");
		long userId = params.getLong("com.renvifen.dice.userId");

		loadStats(userId, playerName);

		playerNameView.setText(playerName);

		// The cast truncates userId to an int before the remainder is taken. Java's remainder
		// keeps the sign, so a negative result is shifted up. With 10 avatars, id 23 gives 3, and
		// id -7 gives -7 + 10 = 3.
		int image = (int) userId % AvatarResources.avatarIds.length;
		if (image < 0) {
			image += AvatarResources.avatarIds.length;
		}

		Log.d(logTag, "id: " + userId + " avatar_length: " + AvatarResources.avatarIds.length + " mod: " + image);
		int id = AvatarResources.avatarIds[image];
		profileImage.setImageDrawable(getResources().getDrawable(id));
		// The dialog appears after the request has been sent.
		showLoading();
	}

	/**
	 * Hides every stats element, including the legend and stats containers, leaving only the
	 * not-found text.
	 */
	private void showNotFound() {
		statsGraph.setVisibility(View.GONE);
		profileImage.setVisibility(View.GONE);
		playerNameView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.legend)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.stats)).setVisibility(View.GONE);
		lastUpdatedView.setVisibility(View.GONE);
		notFoundView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the reply with throwing getters, so any missing key or wrong type ends in the catch
	 * below.
	 */
	private void showStats(JSONObject data, long id) {
		try {
			if (data.getBoolean("NotFound")) {
				showNotFound();
				hideLoading();
				return;
			}
			String highestScore = data.getString("HighestScore");
			String lowestScore = data.getString("LowestScore");
			String averageScore = data.getString("AverageScore");

			int gamesPlayed = data.getInt("NumberOfGamesPlayed");
			int wins = data.getInt("Wins");
			int resigns = data.getInt("Resigns");
			highestScoreView.setText(highestScore);
			lowestScoreView.setText(lowestScore);
			averageScoreView.setText(averageScore);
			gamesPlayedView.setText("" + gamesPlayed);
			winsView.setText("" + wins);
			lossesView.setText(data.getString("Losses"));
			tiesView.setText(data.getString("Ties"));
			forfeitsView.setText(data.getString("Resigns"));

			data.getString("PictureUrlSmall");
			String mediumImageUrl = data.getString("PictureUrlMedium");

			float winRatio;
			// Resigns count toward the denominator: 6 wins in 10 games with 2 resigns gives
			// 6/12*100 = 50, shown as "50%". With no games and no resigns the ratio is set to 0
			// instead of dividing by zero.
			if (gamesPlayed + resigns > 0) {
				winRatio = ((float) wins / (float)(gamesPlayed + resigns)) * 100;
			} else {
				winRatio = 0;
			}
			String winRatioValue = String.format("%.0f", winRatio);
			winRatioView.setText(winRatioValue + "%");

			// The server date string is parsed by ApiConfig.parseDate and formatted in the
			// device's default locale and time zone.
			Date lastUpdated = ApiConfig.parseDate(data.getString("LastUpdated"));
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss aaa");
			lastUpdatedView.setText(String.format(getString(R.string.stats_updated), dateFormat.format(lastUpdated)));

			// The server picture replaces the placeholder avatar set in onCreate.
			imageLoader.loadImage(mediumImageUrl, profileImage);
			ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
			slices.add(new PieSlice(wins, "Wins", 0, 0xff688c35));
			slices.add(new PieSlice(data.getInt("Losses"), "Losses", 0, 0xffd56f1d));
			slices.add(new PieSlice(data.getInt("Ties"), "Ties", 0, 0xff7570e0));
			slices.add(new PieSlice(resigns, "Resigns", 0, 0xff71767b));

			// The chart view is never added to the layout. It is sized by hand, drawn onto a
			// 100x100 bitmap, and that bitmap is what the image view displays.
			Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			PieChart chart = new PieChart(this);
			chart.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
			chart.setBounds(100, 100, 2, 2, 2, 2);
			chart.setCenterColor(0xffffff);
			chart.setSlices(slices);
			chart.invalidate();
			chart.draw(new Canvas(bitmap));

			statsGraph.setImageBitmap(bitmap);
			statsGraph.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			// A parse error leaves the screen. onBackPressed hides the dialog too, and the call
			// after the catch then runs on the same dialog again.
			Log.e(logTag, "Error parsing Stats data");
			onBackPressed();
		}
		hideLoading();
	}

	private View.OnClickListener retryClickListener = new RetryClickListener(this);

	private void loadStats(long userId, String playerName) {
		ApiClient.execute(this, ApiRequest.statsRequest(this, playerName), new StatsCallback(this, userId));
	}

	private void showLoading() {
		// A new cancelable, indeterminate dialog is created only when none is showing. Its cancel
		// listener receives this activity.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "", "Loading...", true, true,new LoadingCancelListener(this));
		}
		progressDialog.show();
	}

	final void hideLoading() {
		if(progressDialog != null){
			// Hides and then dismisses. The field keeps the dismissed instance, which showLoading
			// replaces because it is no longer showing.
			progressDialog.hide();
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the dialog before leaving the screen.
		hideLoading();
		super.onBackPressed();
	}
}
