/*
 * Shows the incentivized invite screen from its layout, marking itself as a promo-flow activity
 * before setting the content view.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class IncentivizedInviteActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPromoFlowActivity(true);
        setContentView(R.layout.invite_incentivized_invite_activity);
    }
}
