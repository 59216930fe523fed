package com.renvifen.core.tournaments.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.fragments.PostTournamentFragment;

/**
 * The postGame.VIEW screen: the post-tournament fragment, with the intent's extras as its arguments.
 */
public class PostTournamentActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new PostTournamentFragment();
    }
}
