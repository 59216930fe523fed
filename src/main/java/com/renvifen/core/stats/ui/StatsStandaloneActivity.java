package com.renvifen.core.stats.ui;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.ui.fragments.StatsStandaloneFragment;

/**
 * The statsStandalone.VIEW screen: another player's stats fragment, with the intent's extras as its arguments.
 */
public class StatsStandaloneActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new StatsStandaloneFragment();
    }
}
