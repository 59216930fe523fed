/*
 * Screen listing the player's past tournaments; it only sets the my-tournaments activity layout as
 * its content.
 */
package com.renvifen.core.modules.tournaments;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class MyTournamentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournaments_my_tournaments_activity);
    }
}
