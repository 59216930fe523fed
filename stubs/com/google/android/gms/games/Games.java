// Stand-in for Google Play Games (not served here): only the members this app calls.
// There is no Play Games service: the client connects locally (see LocalApiClient), scores and
// achievement progress are logged (tag "Games") and kept nowhere, and the leaderboard and achievements
// screens are the stand-in's own intents, which no activity here answers.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.LocalApiClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.UUID;

public final class Games {
    private static final String TAG = "Games";
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.standin.SHOW_LEADERBOARD";
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.standin.SHOW_ACHIEVEMENTS";
    private static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApiClient.newApi("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }
    };

    public static final Achievements Achievements = new Achievements() {
        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "unlock " + id);
        }

        @Override
        public void setSteps(GoogleApiClient client, String id, int numSteps) {
            Log.i(TAG, "setSteps " + id + " " + numSteps);
        }
    };

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    private Games() {
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** A server auth code made on the device for the local player; a client not connected gets none. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final String code = "local." + UUID.randomUUID().toString().replace("-", "");
        GetServerAuthCodeResult result = new GetServerAuthCodeResult() {
            @Override
            public String getCode() {
                return code;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        };
        return PendingResults.immediatePendingResult(result);
    }
}
