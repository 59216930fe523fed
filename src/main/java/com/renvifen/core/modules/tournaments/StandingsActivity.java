/*
 * An activity whose only work is setting the standings layout as its content view.
 */
package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class StandingsActivity extends BaseActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tournaments_standings_activity);
    }
}
