/*
 * Hosts DmsSeasonLeaderboardTabbedFragment: createFragment hands a new instance of it to
 * BaseActivity each time it is called.
 */
package com.renvifen.core.dicemaster.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.dicemaster.fragments.DmsSeasonLeaderboardTabbedFragment;
import com.renvifen.core.shared.BaseActivity;

public class DmsSeasonLeaderboardsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new DmsSeasonLeaderboardTabbedFragment();
    }
}
