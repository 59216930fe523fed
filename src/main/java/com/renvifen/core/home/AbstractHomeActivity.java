/*
 * Shared base for the home screens. It runs any deep link found in the activity intent, and either
 * starts the login flow or reports the stored user to analytics and ads. It also owns the Google
 * leaderboard menu item. Subclasses call handleLogin: when it starts a flow they get onLogin back
 * once the flow completes, and otherwise they set up at once. Every Play Games auth event
 * invalidates the options menu, so onCreateOptionsMenu runs again and rebuilds the leaderboard
 * item from the current sign-in state.
 */
package com.renvifen.core.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.stats.managers.PVPRivalsManager;
import com.renvifen.core.stats.managers.StatsManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.free.R;

public abstract class AbstractHomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key read here is the one EntryActivity fills from the launching URI, and the link is
        // dispatched before the action bar is set up.
        if (getIntent().hasExtra(EntryActivity.KEY_DEEP_LINK)) {
            DeepLink.execute(this, getIntent().getStringExtra(EntryActivity.KEY_DEEP_LINK));
        }
        setupActionBar();
    }

    /**
     * Returns true when no credentials are stored and a login flow was started, so the caller must
     * wait for onLogin. Returns false when credentials exist, after pushing the stored user to
     * analytics and the ad user id, so the caller can set up at once.
     */
    protected boolean handleLogin() {
        boolean haveCredentials = Preferences.haveCredentials();
        if (!haveCredentials) {
            LoginFlow loginFlow = LoginFlow.constructDefaultLoginFlow(this, true, new LoginFlow.OnCompleteListener() {
                @Override
                public void onComplete() {
                    onLogin();
                }
            });
            loginFlow.start();
        } else {
            Application.getAnalytics().setUserProperties(Preferences.getInstance());
            AdManager.updateUserId(Preferences.getInstance().getUserId());
        }
        return !haveCredentials;
    }

    /**
     * Called when the default login flow started by handleLogin completes; subclasses do here the
     * setup they skipped while credentials were missing.
     */
    protected abstract void onLogin();

    protected void setupActionBar() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean superReturn = super.onCreateOptionsMenu(menu);

        // The item is made visible only when both Play Games settings are on; otherwise it keeps
        // the visibility the menu gives it. On the Amazon store it is hidden again, and the Play
        // Games icon is set only while the auth helper reports a signed-in user.
        MenuItem menuItem = menu.findItem(R.id.menu_google_leaderboard);
        if (menuItem != null
                && Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_leaderboard_enabled)) {
            menuItem.setVisible(true);

            // With the new currency disabled the item is pinned to the action bar; otherwise its
            // show-as-action mode stays as the menu defines it.
            if (!InventoryManager.isNewCurrencyEnabled()) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (Config.STORE == Enums.Store.AmazonMarketplace) {
                menuItem.setVisible(false);
            } else if (googlePlayAuthHelper != null && googlePlayAuthHelper.isSignedIn()) {
                menuItem.setIcon(R.drawable.gpgs_leaderboards);
            }
        }
        return superReturn;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getIntent().hasExtra(EntryActivity.KEY_DEEP_LINK)) {
            DeepLink.execute(this, getIntent().getStringExtra(EntryActivity.KEY_DEEP_LINK));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_google_leaderboard) {
            onGoogleLeaderboardSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Directly opens google leader board if logged in otherwise starts the Google login flow and tries again
     */
    protected void onGoogleLeaderboardSelected() {
        // There are four outcomes. The leaderboard opens when the helper is signed in with a
        // connected client. Nothing happens if that client is null or not connected. The helper's
        // sign-in starts when the preference says Google but the helper is not signed in.
        // Otherwise the Google login flow runs first.
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && googlePlayAuthHelper != null) {
            if (Preferences.getInstance().isSignedIntoGoogle()) {
                if (googlePlayAuthHelper.isSignedIn()) {
                    final GoogleApiClient apiClient = googlePlayAuthHelper.getApiClient();
                    if (apiClient != null && apiClient.isConnected()) {
                        Intent leaderBoardIntent = Games.Leaderboards.getLeaderboardIntent(apiClient, getString(R.string.google_play_leaderboard_id));
                        startActivityForResult(leaderBoardIntent, 9003);
                    }
                } else {
                    googlePlayAuthHelper.beginUserInitiatedSignIn();
                }
            } else {
                LoginFlow flow = LoginFlow.constructGoogleLoginFlow(this, new LoginFlow.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        // signed in successfully
                        if (Preferences.getInstance().isSignedIntoGoogle() && Preferences.getInstance().isSignedIntoGooglePlayGames()) {
                            // Retries only after both the Google and the Play Games flags are set,
                            // so a flow that ends without sign-in does not loop back into another
                            // flow.
                            onGoogleLeaderboardSelected();
                        }
                    }
                });
                flow.forceStart();
            }
        }
    }

    /**
     * Starts refreshes for achievements, inventory, content and the first-time-user state, fetches
     * suggestions and store commodities, and calls getInstance on several managers, discarding the
     * results. Both home activities call it from onLogin and on creation; the phone one calls it
     * on creation only when credentials are already stored.
     */
    protected void initializeManagers() {
        AchievementManager.getInstance().update(false);
        InventoryManager.update();
        Content.update();
        VanityItemManager.getInstance();
        DiceMasterManager.getInstance();
        SitAndGoManager.getInstance();
        StatsManager.getInstance();
        PVPRivalsManager.getInstance();

        SuggestedUsersManager.getInstance().fetchSuggestions();
        StoreHelper.fetchStoreCommodities(null);
        FtueManager.getInstance().update(true);
    }

    @Override
    public void onEvent(GooglePlayAuthHelper.GooglePlayGamesAuthenticationSuccessEvent event) {
        // Rebuilding the menu lets onCreateOptionsMenu swap in the signed-in leaderboard icon.
        invalidateOptionsMenu();
        if (getGameHelper() != null) {
            getGameHelper().beginUserInitiatedSignIn();
        }
    }

    @Override
    public void onEvent(GooglePlayAuthHelper.GooglePlayGamesAuthenticationFailureEvent event) {
        invalidateOptionsMenu();
    }

    @Override
    public void onEvent(GooglePlayAuthHelper.GooglePlayGamesAuthenticationCancelledEvent event) {
        // Both the stored preference and the in-memory flag are cleared, so a later leaderboard
        // tap sees no Play Games sign-in; the menu is then rebuilt to match.
        Preferences.set("googlePlayGamesSignedIn", false, true);
        Preferences.getInstance().setIsSignedIntoGooglePlayGames(false);
        invalidateOptionsMenu();
    }
}
