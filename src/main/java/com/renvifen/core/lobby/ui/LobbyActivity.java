/*
 * Activity that hosts LobbyFragment through BaseActivity's createFragment hook, and on every
 * resume asks AdManager to load an interstitial for the ReturnToMainMenuFromLobby placement.
 */
package com.renvifen.core.lobby.ui;

import android.support.v4.app.Fragment;

import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.lobby.ui.fragments.LobbyFragment;
import com.renvifen.core.shared.BaseActivity;

public class LobbyActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new LobbyFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.loadInterstitialAd(AdPlacement.ReturnToMainMenuFromLobby);
    }
}
