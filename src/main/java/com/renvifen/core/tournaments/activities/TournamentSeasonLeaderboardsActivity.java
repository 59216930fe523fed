/*
 * Activity whose only addition to BaseActivity is returning a new
 * TournamentSeasonLeaderboardTabbedFragment from its createFragment override.
 */
package com.renvifen.core.tournaments.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.fragments.TournamentSeasonLeaderboardTabbedFragment;

public class TournamentSeasonLeaderboardsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new TournamentSeasonLeaderboardTabbedFragment();
    }
}
