// Stand-in for Google Play Games (not served here): only the members this app calls.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Leaderboards {
    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    void submitScore(GoogleApiClient client, String leaderboardId, long score);
}
