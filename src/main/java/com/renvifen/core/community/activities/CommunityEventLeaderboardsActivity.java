/*
 * Screen for community event leaderboards, overriding BaseActivity's createFragment to return a
 * new CommunityEventLeaderboardTabbedFragment on each call.
 */
package com.renvifen.core.community.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.community.fragments.CommunityEventLeaderboardTabbedFragment;
import com.renvifen.core.shared.BaseActivity;

public class CommunityEventLeaderboardsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new CommunityEventLeaderboardTabbedFragment();
    }
}
