package com.renvifen.core.newGameMenu;

import android.support.v4.app.Fragment;

import com.renvifen.core.newGameMenu.fragments.NewGameMenuFragment;
import com.renvifen.core.shared.BaseActivity;

/**
 * The newGameMenu.VIEW screen: the new game menu fragment, with the intent's extras as its arguments.
 */
public class NewGameMenuActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new NewGameMenuFragment();
    }
}
