/*
 * Screen that shows the ranked play hub, supplying a new hub fragment as its content.
 */
package com.renvifen.core.rankedplay.activity;

import android.support.v4.app.Fragment;

import com.renvifen.core.rankedplay.fragments.RankedPlayHubFragment;
import com.renvifen.core.shared.BaseActivity;

public class RankedPlayHubActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new RankedPlayHubFragment();
    }
}
