/*
 * Screen for the incentivized multi-invite flow: it flags itself as part of the promo flow and
 * inflates its layout.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class IncentivizedMultiInviteActivity extends BaseActivity {

				@Override
				public void onCreate(Bundle savedInstanceState) {
								super.onCreate(savedInstanceState);
								setPromoFlowActivity(true);
								setContentView(R.layout.invite_incentivized_multi_invite_activity);
				}
}
