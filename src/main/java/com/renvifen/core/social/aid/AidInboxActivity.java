package com.renvifen.core.social.aid;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;

/**
 * The aidInbox.VIEW screen: an AidInboxFragment, which reads the intent's extras through onBundle.
 */
public class AidInboxActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new AidInboxFragment();
    }
}
