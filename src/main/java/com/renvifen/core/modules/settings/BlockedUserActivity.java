/*
 * Hosts the blocked-users screen by setting the settings_blocked_user_activity layout once
 * BaseActivity has done its own onCreate setup.
 */
package com.renvifen.core.modules.settings;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class BlockedUserActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_blocked_user_activity);
    }
}
