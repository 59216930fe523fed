package com.renvifen.core.stats.ui;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.ui.fragments.StatsAndHeadToHeadTabbedFragment;

/**
 * The statsAndHeadToHead.VIEW screen: the tabbed stats and head-to-head fragment, with the intent's extras as its arguments.
 */
public class StatsAndHeadToHeadActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new StatsAndHeadToHeadTabbedFragment();
    }
}
