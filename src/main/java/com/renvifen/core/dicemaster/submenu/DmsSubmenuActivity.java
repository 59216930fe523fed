/*
 * Hosts the dice master submenu by returning a new DmsSubmenuFragment from the createFragment
 * hook.
 */
package com.renvifen.core.dicemaster.submenu;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;

public class DmsSubmenuActivity extends BaseActivity {

    @Override
    protected Fragment createFragment()
    {
        return new DmsSubmenuFragment();
    }
}
