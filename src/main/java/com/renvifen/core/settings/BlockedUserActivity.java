/*
 * Hosts the blocked-users screen: the base activity's createFragment hook supplies a new
 * BlockedUsersFragment, and onCreate only defers to the base.
 */
package com.renvifen.core.settings;

import android.os.Bundle;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

public class BlockedUserActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseFragment createFragment() {
        return new BlockedUsersFragment();
    }
}
