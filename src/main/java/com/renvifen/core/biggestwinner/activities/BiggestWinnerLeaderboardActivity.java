/*
 * Supplies the Biggest Winner leaderboard screen's content by returning a new
 * BiggestWinnerLeaderboardTabbedFragment from createFragment; onCreate only defers to
 * BaseActivity, so all setup lives in the fragment.
 */
package com.renvifen.core.biggestwinner.activities;

import android.os.Bundle;

import com.renvifen.core.biggestwinner.fragments.leaderboard.BiggestWinnerLeaderboardTabbedFragment;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

public class BiggestWinnerLeaderboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseFragment createFragment() {
        return new BiggestWinnerLeaderboardTabbedFragment();
    }
}
