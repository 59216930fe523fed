package com.renvifen.core.sitandgo.ui;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.sitandgo.ui.fragments.SngTournamentInfoFragment;

/**
 * The sngTournamentInfo.VIEW screen: the sit-and-go tournament info fragment, with the intent's extras as its arguments.
 */
public class SngTournamentInfoActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new SngTournamentInfoFragment();
    }
}
