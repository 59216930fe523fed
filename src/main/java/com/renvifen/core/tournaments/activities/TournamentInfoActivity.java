package com.renvifen.core.tournaments.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.fragments.TournamentInfoFragment;

/**
 * The tournamentInfo.VIEW screen: the tournament info fragment, with the intent's extras as its arguments.
 */
public class TournamentInfoActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new TournamentInfoFragment();
    }
}
