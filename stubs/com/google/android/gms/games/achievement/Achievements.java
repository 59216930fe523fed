// Stand-in for Google Play Games (not served here): only the members this app calls.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
    Intent getAchievementsIntent(GoogleApiClient client);

    void unlock(GoogleApiClient client, String id);

    void setSteps(GoogleApiClient client, String id, int numSteps);
}
