/*
 * Screen that shows the ranked play leaderboards, supplying a new tabbed leaderboard fragment as
 * its content.
 */
package com.renvifen.core.rankedplay.activity;

import android.support.v4.app.Fragment;

import com.renvifen.core.rankedplay.fragments.RankedLeaderboardTabbedFragment;
import com.renvifen.core.shared.BaseActivity;

public class RankedPlayLeaderboardsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new RankedLeaderboardTabbedFragment();
    }
}
