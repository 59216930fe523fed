package com.renvifen.core.sitandgo.ui;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.sitandgo.ui.fragments.SngPostTournamentFragment;

/**
 * The postSngGame.VIEW screen: the sit-and-go post-tournament fragment, with the intent's extras as its arguments.
 */
public class SngPostTournamentActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new SngPostTournamentFragment();
    }
}
