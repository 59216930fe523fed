/*
 * Unity host activity that connects the game to Google Play Games sign-in, leaderboards and
 * achievements, and that offers helpers to report a package version or to crash or hang the app on
 * purpose. A GooglePlayAuthHelper is rebuilt in every onStart. A signed-in flag in the private
 * preferences file diceGoogleAuthPrefs decides whether the helper connects on start and whether
 * activity results reach it. Leaderboard and achievement calls check that flag, the helper's
 * sign-in state and a connected API client before they touch the Games APIs. A leaderboard request
 * made while the flag is set but the helper is not yet signed in is parked and replayed by the
 * listener once sign-in succeeds.
 */
package com.cydero.diceunity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.cydero.unity.CyderoUnityActivity;
import com.unity3d.player.UnityPlayer;

public class DiceUnityActivity extends CyderoUnityActivity {
    private static final String DICE_FINISHING_TOUCH_I_ACHIEVEMENT_ID = "CgkI3-yl8IMEEAIQBg";

    private static FragmentManager fragmentManager;

    private static String TAG = "DiceUnityActivity";

    private GooglePlayAuthHelper googlePlayAuthHelper;
    /**
     * Holds at most one leaderboard id that is waiting for sign-in; a later request overwrites it.
     */
    private String _pendingShowLeaderboardId;

    private GooglePlayAuthHelper.GameHelperListener gameHelperListener = new GooglePlayAuthHelper.GameHelperListener() {
        @Override
        public void onSignInFailed() {
            // Clears the same flag that isLoggedInGoogle reads, so later starts stop connecting
            // automatically; commit writes synchronously.
            SharedPreferences prefs = getSharedPreferences("diceGoogleAuthPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("googlePlayGamesSignedIn", false);
            edit.commit();
        }

        @Override
        public void onSignInSucceeded() {
            // Replays the request parked by showLeaderboard, then clears it so a later sign-in
            // does not open the leaderboard again.
            if (_pendingShowLeaderboardId != null) {
                showLeaderboard(_pendingShowLeaderboardId);
                _pendingShowLeaderboardId = null;
            }
        }
    };

    @Override
    protected void onStart() {
        // A new helper is built on every start and replaces the one from an earlier start.
        googlePlayAuthHelper = new GooglePlayAuthHelper(this, 1);
        googlePlayAuthHelper.setup(gameHelperListener);
        // Auto-connect is switched on only when the stored flag says the user signed in before.
        if (isLoggedInGoogle())
            googlePlayAuthHelper.setConnectOnStart(true);
        googlePlayAuthHelper.onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (googlePlayAuthHelper != null) {
            googlePlayAuthHelper.onStop();
        }

        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private static String GetPackageInfo(String package_name) {

        try {
            // Goes through Unity's current activity, which lets this static method work without an
            // instance of this activity.
            PackageInfo info = UnityPlayer.currentActivity.getApplicationContext().getPackageManager().getPackageInfo(package_name, 0);
            // Joins name and code with a semicolon, e.g. name "1.2" and code 5 give "1.2;5".
            return info.versionName + ";" + info.versionCode;
        } catch (Exception e) {
            // Any failure, including a package that is not installed, is logged and returned as
            // null.
            Log.e(TAG, "Couldn't retrieve package info for: " + package_name);
        }

        return null;
    }

    public static String GetWebViewVersion() {
        return GetPackageInfo("com.google.android.webview");
    }

    public static void ForceNativeException() {
        String forced_exception = null;
        // Calls substring on null, so this always throws NullPointerException on the calling
        // thread.
        forced_exception.substring(2, 4);
    }

    public static void ForceNativeANR() {
        // Never returns; on the main thread this blocks all UI and input handling.
        for (; ; ) {

        }

    }

    public void startGooglePlay() {
        if (googlePlayAuthHelper != null) {
            // Restarts the existing helper and does nothing until onStart has created one.
            googlePlayAuthHelper.onStart(this);
        }
    }

    public void signInWithLegacyGoogleAuth(String clientServerId) {
        Intent it = new Intent(this, GoogleAuthActivity.class);
        // Sign-in runs in GoogleAuthActivity, and the server client id goes along so that activity
        // can request an id token.
        it.putExtra("clientServerId", clientServerId);
        startActivity(it);
    }

    public void signOutWithLegacyGoogleAuth() {
        Intent it = new Intent(this, GoogleAuthActivity.class);
        // The logout extra makes GoogleAuthActivity sign out instead of showing the sign-in
        // screen.
        it.putExtra("logout", true);
        startActivity(it);
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        // Results reach the helper only while the stored flag is set.
        if(isLoggedInGoogle())
            googlePlayAuthHelper.onActivityResult(request, response, data);

        super.onActivityResult(request, response, data);
    }

    public void sendToGoogleLeaderboard(String leaderboardId, int score) {
        if (googlePlayAuthHelper == null) {
            Log.w(TAG, "Attempt to send to google leaderboard but no auth helper");
        } else if (!googlePlayAuthHelper.isSignedIn()) {
            Log.w(TAG, "Attempt to send to google leaderboard but not signed in");
        } else {
            GoogleApiClient client = googlePlayAuthHelper.getApiClient();
            // A missing or disconnected client drops the score without a log, unlike the two
            // checks above.
            if (client == null || !client.isConnected())
                return;

            Games.Leaderboards.submitScore(client, leaderboardId, score);
        }
    }

    public void showLeaderboard(final String leaderboardId) {
        // With the flag set but the helper not signed in, the id is parked and a connection
        // starts; the listener shows the leaderboard once sign-in succeeds. The later branches
        // only log why nothing is shown.
        if (isLoggedInGoogle() && googlePlayAuthHelper != null && !googlePlayAuthHelper.isSignedIn()) {
            _pendingShowLeaderboardId = leaderboardId;
            googlePlayAuthHelper.setConnectOnStart(true);
            googlePlayAuthHelper.onStart(this);
        } else if (!isLoggedInGoogle()) {
            Log.w(TAG, "Attempt to show google leaderboard but not tracked as signed in");
        } else if (googlePlayAuthHelper == null) {
            Log.w(TAG, "Attempt to show google leaderboard but no auth helper");
        } else if (!googlePlayAuthHelper.isSignedIn()) {
            Log.w(TAG, "Attempt to show google leaderboard but not signed in");
        } else {
            Log.i(TAG, "Showing leaderboard with id " + leaderboardId);
            GoogleApiClient client = googlePlayAuthHelper.getApiClient();
            if (client == null || !client.isConnected()) {
                Log.w(TAG, "Google API client null or not connected");
            } else {
                // The leaderboard screen reports back to onActivityResult with request code 9003.
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, leaderboardId), 9003);
            }
        }
    }

    public void showAchievements() {
        // Uses the same gating as showLeaderboard but parks nothing, so after the connection
        // completes the caller must ask again.
        if (isLoggedInGoogle() && googlePlayAuthHelper != null && !googlePlayAuthHelper.isSignedIn()) {
            googlePlayAuthHelper.setConnectOnStart(true);
            googlePlayAuthHelper.onStart(this);
        } else if (!isLoggedInGoogle()) {
            Log.w(TAG, "Attempt to show google achievements but not tracked as signed in");
        } else if (googlePlayAuthHelper == null) {
            Log.w(TAG, "Attempt to show google achievements but no auth helper");
        } else if (!googlePlayAuthHelper.isSignedIn()) {
            Log.w(TAG, "Attempt to show google achievements but not signed in");
        } else {
            Log.i(TAG, "Showing achievements...");
            GoogleApiClient client = googlePlayAuthHelper.getApiClient();
            if (client == null || !client.isConnected()) {
                Log.w(TAG, "Google API client null or not connected");
            } else {
                startActivityForResult(Games.Achievements.getAchievementsIntent(client), 9003);
            }
        }
    }

    public void claimAchievement(final String achievementId) {
        // Every condition must hold; otherwise the call does nothing and logs nothing.
        if (isLoggedInGoogle() && googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn() && googlePlayAuthHelper.getApiClient() != null && googlePlayAuthHelper.getApiClient().isConnected()) {
            // Unlock the achievement and also max out its steps in case it is incremental
            Games.Achievements.unlock(googlePlayAuthHelper.getApiClient(), achievementId);
            Games.Achievements.setSteps(googlePlayAuthHelper.getApiClient(), achievementId, Integer.MAX_VALUE);
        }
    }

    public void setStepsForAchievement(final String achievementId, int steps) {
        if (isLoggedInGoogle() && googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn() && googlePlayAuthHelper.getApiClient() != null && googlePlayAuthHelper.getApiClient().isConnected()) {
            // steps for this achievement are submitted scaled by 10
            if (achievementId.equals(DICE_FINISHING_TOUCH_I_ACHIEVEMENT_ID)) {
                steps *= 10;
            }

            // Zero or negative counts are not sent.
            if (steps > 0)
                Games.Achievements.setSteps(googlePlayAuthHelper.getApiClient(), achievementId, steps);
        }
    }

    public boolean isLoggedInGoogle() {
        SharedPreferences prefs = getSharedPreferences("diceGoogleAuthPrefs", Context.MODE_PRIVATE);
        // Defaults to false when the key was never written, so a fresh install counts as signed
        // out.
        return prefs.getBoolean("googlePlayGamesSignedIn",false);
    }

    /*
     * to set up an immersive fullscreen user experience.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flags are applied each time the window gains focus, which restores the fullscreen
        // layout after focus is lost and regained.
        if (hasFocus)  // to set up the user experience
        {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
