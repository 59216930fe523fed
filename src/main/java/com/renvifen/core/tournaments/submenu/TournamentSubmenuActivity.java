/*
 * Hosting activity whose only content is a new tournament submenu fragment, returned from the
 * createFragment hook.
 */
package com.renvifen.core.tournaments.submenu;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;

public class TournamentSubmenuActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new TournamentSubmenuFragment();
    }
}
