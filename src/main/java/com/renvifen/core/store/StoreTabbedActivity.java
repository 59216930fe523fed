/*
 * Hosts the store as a single StoreTabbedFragment with an up button when an action bar exists. It
 * preloads an interstitial for leaving the store and hides the store and diamond menu entries.
 */
package com.renvifen.core.store;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.store.fragments.StoreTabbedFragment;
import com.renvifen.dice.free.R;

public class StoreTabbedActivity extends BaseActivity {

    public static final String SHOW_SCRATCHERS_DIALOG_KEY = StoreTabbedActivity.class.getName() + ".showScratchersDialog";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so an interstitial is requested again each
        // time the store returns to the foreground.
        AdManager.loadInterstitialAd(AdPlacement.ReturnToMainMenuFromStore);
    }

    @Override
    protected Fragment createFragment() {
        return new StoreTabbedFragment();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The entries are hidden only when the base class agrees to show the menu; when it returns
        // false, this returns false too.
        if (super.onPrepareOptionsMenu(menu)) {
            MenuItem item = menu.findItem(R.id.menu_store);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_diamond);
                if (item != null) {
                    item.setVisible(false);
                }
            return true;
        }

        return false;

    }

}
