/*
 * Tablet home screen. It shows the home_activity layout and logs the action of each new intent;
 * the branch that hides the login view for a "home.VIEW" intent runs only when loginFragment holds
 * a view.
 */
package com.renvifen.core.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.jarcore.GameContext;

public class HomeTabletActivity extends BaseActivity {
    private LinearLayout loginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the phone home layout without binding any of its views.
        setContentView(R.layout.home_activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameContext.getInstance().log().d("HomeTabletActivity", intent.getAction());
        // home_activity holds no login view, so loginFragment stays null and there is nothing to hide.
        if (Intents.isTargetAction(intent, "home.VIEW") && loginFragment != null)
        {
            loginFragment.setVisibility(View.GONE);
        }
    }
}
