/*
 * Activity that only hosts the tabbed sit-and-go leaderboard fragment, which it returns from the
 * base class's createFragment hook.
 */
package com.renvifen.core.sitandgo.ui;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.sitandgo.ui.fragments.SngTournamentLeaderboardTabbedFragment;

public class SngTournamentLeaderboardsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new SngTournamentLeaderboardTabbedFragment();
    }
}
