/*
 * Screen whose only customization is overriding BaseActivity's createFragment to return a new
 * CommunityEventFragment on each call.
 */
package com.renvifen.core.community.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.community.fragments.CommunityEventFragment;
import com.renvifen.core.shared.BaseActivity;

public class CommunityEventActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new CommunityEventFragment();
    }
}
