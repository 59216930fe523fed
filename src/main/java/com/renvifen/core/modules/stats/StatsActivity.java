/*
 * Hosts the stats screen: this activity only sets the stats_layout content view.
 */
package com.renvifen.core.modules.stats;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class StatsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stats_layout);

	}

}
