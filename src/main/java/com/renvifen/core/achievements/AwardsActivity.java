package com.renvifen.core.achievements;

import android.support.v4.app.Fragment;

import com.renvifen.core.achievements.AwardsTabbedFragment;
import com.renvifen.core.shared.BaseActivity;

/**
 * The achievements.VIEW screen: the tabbed awards fragment, with the intent's extras as its arguments.
 */
public class AwardsActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return new AwardsTabbedFragment();
    }
}
