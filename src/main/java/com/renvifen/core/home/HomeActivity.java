/*
 * Phone home screen that shows the game list in a single root container once the user is logged
 * in. When credentials are stored, managers are initialized during onCreate. Otherwise the login
 * flow runs, and onLogin does that setup and commits the game list fragment. On each resume it
 * picks an interstitial ad from the screen that was shown last.
 */
package com.renvifen.core.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.renvifen.core.Application;
import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.dicemaster.DiceMasterTowerActivity;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.lobby.ui.LobbyActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.ui.StatsAndRivalsActivity;
import com.renvifen.core.store.StoreTabbedActivity;
import com.renvifen.dice.free.R;

public class HomeActivity extends AbstractHomeActivity {

    @Override
    protected void setupActionBar() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate, because Android applies a theme only to views
        // created after it is set.
        if (InventoryManager.isNewCurrencyEnabled()) {
            this.setTheme(R.style.Theme_Activity_default_NoHomeIcon);
        }
        super.onCreate(savedInstanceState); // remember to call setTheme before we call superOnCreate

        // A false return means credentials already exist, so setup runs now; a true return leaves
        // it to onLogin.
        if (!handleLogin()) {
            initializeManagers();
        }
    }

    @Override
    protected void onLogin() {
        // The login callback can arrive after the activity is finishing. Committing a fragment
        // then would fail, so nothing is done. It can also arrive while this screen is stopped
        // behind the splash or the tutorial, so the commit may not wait for saved state.
        if (!isFinishingOrDestroyed()) {
            initializeManagers();
            Fragment fragment = createFragment();
            // The launch extras become the fragment arguments, with an empty Bundle used when
            // there are none, so the fragment always receives non-null arguments.
            Bundle args = getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }
            fragment.setArguments(args);
            // Zero animation ids make the replacement instant.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(R.id.root, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected BaseFragment createFragment() {
        return new GameListFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (result) {
            // This screen already shows the list, so its game-list entry is hidden; the menu is
            // touched only when the base menu creation returns true.
            MenuItem menuItem = menu.findItem(R.id.menu_game_list);
            menuItem.setVisible(false);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first matching class wins. For example, coming back from LobbyActivity shows the
        // ReturnToMainMenuFromLobby placement, while a last activity matching none of the five
        // shows no ad. isAssignableFrom is true when the last activity is the listed class or one
        // of its supertypes.
        Class<? extends Activity> lastActivity = Application.getInstance().getLastActivity();
        if (null != lastActivity) {
            if (lastActivity.isAssignableFrom(StoreTabbedActivity.class)) {
                AdManager.showInterstitialAd(AdPlacement.ReturnToMainMenuFromStore);
            } else if (lastActivity.isAssignableFrom(AwardsActivity.class)) {
                AdManager.showInterstitialAd(AdPlacement.ReturnToMainMenuFromAwards);
            } else if (lastActivity.isAssignableFrom(StatsAndRivalsActivity.class)) {
                AdManager.showInterstitialAd(AdPlacement.ReturnToMainMenuFromStats);
            } else if (lastActivity.isAssignableFrom(LobbyActivity.class)) {
                AdManager.showInterstitialAd(AdPlacement.ReturnToMainMenuFromLobby);
            } else if (lastActivity.isAssignableFrom(DiceMasterTowerActivity.class)) {
                AdManager.showInterstitialAd(AdPlacement.ReturnToMainMenuFromDmsHub);
            }
        }
    }
}
