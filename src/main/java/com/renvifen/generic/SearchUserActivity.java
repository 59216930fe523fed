/*
 * Screen where the player types a username to start a game with that user. The search button and
 * the username field's key listener are both wired to listeners that receive this activity. A
 * reply either raises showSearchError's alert or goes to openGame, which opens the game board for
 * the returned game id. The activity finishes itself whenever it stops, and back leads explicitly
 * to the menu.
 */
package com.renvifen.generic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renvifen.dice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity {
	ImageButton searchButton;

	EditText usernameField;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.search_user);

		searchButton = (ImageButton) findViewById(R.id.searchButton);
		usernameField = (EditText) findViewById(R.id.username);

		searchButton.setOnClickListener(searchClickListener);

		usernameField.setOnKeyListener(new SearchKeyListener(this));
	}

	View.OnClickListener searchClickListener = new SearchClickListener(this);

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop keeps this screen out of the back stack once another screen covers it.
		finish();
	}

	/**
	 * For INVALID_USERNAME, the passed message is replaced by the localized string; other ids show
	 * the message as given. No dialog is built once the activity is finishing.
	 */
	private void showSearchError(SearchError id, String message) {
		if (id == SearchError.INVALID_USERNAME) {
			message = getString(R.string.invalid_username);
		}
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setCancelable(false)
					.setPositiveButton("Ok", new SearchErrorClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Expects a reply shaped like {"Data":{"Game":{"GameId":...}}}. A missing key or invalid JSON
	 * is only logged, and no game opens. The board is told to load that game as a remote game, not
	 * a local one.
	 */
	private void openGame(String message) {
		try {
			JSONObject json = new JSONObject(message);
			JSONObject data = json.getJSONObject("Data");
			JSONObject game = data.getJSONObject("Game");
			String gameId = game.getString("GameId");

			Bundle params = new Bundle();
			params.putString("com.renvifen.dice.gameId", gameId);
			params.putString("com.renvifen.dice.action", "loadGame");
			params.putBoolean("com.renvifen.dice.local", false);
			Intent gameIntent = new Intent(this, GameboardActivity.class);
			gameIntent.putExtras(params);
			this.startActivity(gameIntent);
			overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
		} catch (JSONException e) {
			Log.e("com.renvifen.generic.SearchUserActivity", "Error parsing search by username response");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After super finishes this screen, the menu is started explicitly.
		Intent menuIntent = new Intent(this, MenuActivity.class);
		this.startActivity(menuIntent);
		overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
	}
	
	@Override
	protected void onDestroy(){
		if(progressDialog!= null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
