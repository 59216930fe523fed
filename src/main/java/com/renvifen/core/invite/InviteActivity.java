package com.renvifen.core.invite;

import android.support.v4.app.Fragment;

import com.renvifen.core.invite.InviteTabbedFragment;
import com.renvifen.core.shared.BaseActivity;

/**
 * The invite.VIEW screen: the tabbed invite fragment, with the intent's extras as its arguments.
 */
public class InviteActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new InviteTabbedFragment();
    }
}
