/*
 * Screen that shows achievements by inflating the achievements_activity layout when created, with
 * remaining behaviour inherited from BaseActivity.
 */
package com.renvifen.core.modules.achievements;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Main view for the metrics.
 */
public class AchievementsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements_activity);
    }
}
