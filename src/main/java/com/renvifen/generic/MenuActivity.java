/*
 * Main menu that routes each button to another screen: the games list in random or rematch mode,
 * the profile, and a local game on the game board. The Facebook button either asks the server for
 * the user's Facebook friends using the stored token, or opens the credentials screen when no
 * token is stored. If that request returns a JSONArray, InviteFriendsActivity is started with a
 * flag that makes it show its connected dialog.
 */
package com.renvifen.generic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvifen.dice.R;
import com.renvifen.dice.api.ApiClient;
import com.renvifen.dice.api.ApiRequest;

import org.json.JSONArray;

public class MenuActivity extends BaseActivity {
    private ImageButton rematchButton;
    private ImageButton randomButton;
    private ImageButton usernameButton;
    private ImageButton facebookButton;
    private ImageButton localPlayButton;

    private ProgressDialog progressDialog;

    private View.OnClickListener randomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent games = new Intent(MenuActivity.this, GamesListActivity.class);
            games.putExtras(GamesListActivity.getArgs(GamesListActivity.MODE_RANDOM));
            startActivity(games);
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };
    private View.OnClickListener rematchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent games = new Intent(MenuActivity.this, GamesListActivity.class);
            games.putExtras(GamesListActivity.getArgs(GamesListActivity.MODE_REMATCH));
            startActivity(games);
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    /**
     * A non-null, non-empty stored token is required before the friends request is sent. The
     * response is handled by facebookCallback below.
     */
    private final View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SessionStore store = new SessionStore(MenuActivity.this);
            if (store.getFacebookAccessToken() != null && store.getFacebookAccessToken().length() > 0) {
                ApiRequest r = ApiRequest.getFacebookFriends(MenuActivity.this, store.getFacebookAccessToken());
                ApiClient.send(MenuActivity.this, r, facebookCallback);
            } else {
                // Without a token, the user is sent to collect Facebook credentials, and the
                // credentials screen slides in from the top.
                hideProgress();
                Intent getCredential = new Intent(MenuActivity.this, GetFacebookCredentialsActivity.class);
                startActivity(getCredential);
                overridePendingTransition(R.animator.push_top_in, R.animator.hold);
            }
        }
    };

    private View.OnClickListener usernameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent activity = new Intent(MenuActivity.this, ProfileActivity.class);
            startActivity(activity);
            overridePendingTransition(R.animator.slide_in_left, R.animator.hold);
        }
    };

    private View.OnClickListener localPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent activity = new Intent(MenuActivity.this, GameboardActivity.class);
            Bundle extras = new Bundle();
            // Only the action extra is set, so the game board starts a local game with no game id.
            extras.putString(DiceExtras.ACTION, DiceExtras.START_LOCAL_GAME);
            activity.putExtras(extras);
            startActivity(activity);
        }
    };

    /**
     * Opens the invite screen without the connected flag, so no connected dialog is shown.
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent activity = new Intent(MenuActivity.this, InviteFriendsActivity.class);
            startActivity(activity);
            overridePendingTransition(R.animator.slide_in_right, R.animator.hold);
        }
    };

    /**
     * The Throwable override shows the connection-error toast. The JSONArray override opens the
     * invite screen with the connected flag. Both first close any progress dialog.
     */
    com.loopj.android.a.f facebookCallback = new com.loopj.android.a.f() {
        @Override
        public void a(Throwable error, String content) {
            hideProgress();
            Toast.makeText(MenuActivity.this, "A connection error occurred. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void a(JSONArray response) {
            hideProgress();
            Intent activity = new Intent(MenuActivity.this, InviteFriendsActivity.class);
            Bundle extras = new Bundle();
            // InviteFriendsActivity checks only for the presence of this key, not its value,
            // before showing its connected dialog.
            extras.putBoolean("com.renvifen.dice.connected", true);
            activity.putExtras(extras);
            startActivity(activity);
            overridePendingTransition(R.animator.slide_in_right, R.animator.hold);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        facebookButton = (ImageButton)findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(facebookClickListener);

        randomButton = (ImageButton)findViewById(R.id.randomButton);
        randomButton.setOnClickListener(randomClickListener);

        rematchButton = (ImageButton)findViewById(R.id.rematchButton);
        rematchButton.setOnClickListener(rematchClickListener);

        usernameButton = (ImageButton)findViewById(R.id.usernameButton);
        usernameButton.setOnClickListener(usernameClickListener);

        localPlayButton = (ImageButton)findViewById(R.id.localPlay);
        localPlayButton.setOnClickListener(localPlayClickListener);
    }

    /**
     * Closing the dialog on pause keeps it from staying up behind another activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideProgress();
    }

    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is dismissed before super.onDestroy so it is not attached to a window that is
     * going away.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(); 
        // The menu slides out downward while the previous screen stays in place.
        overridePendingTransition(R.animator.hold, R.animator.push_bottom_out);
    }
}
