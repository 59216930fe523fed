package com.renvifen.core.stats.ui;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.ui.fragments.StatsAndRivalsTabbedFragment;

/**
 * The statsAndRivals.VIEW screen: the tabbed stats and rivals fragment, with the intent's extras as its arguments.
 */
public class StatsAndRivalsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new StatsAndRivalsTabbedFragment();
    }
}
