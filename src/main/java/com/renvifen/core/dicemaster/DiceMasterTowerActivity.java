/*
 * Hosts the Dice Master tower fragment through BaseActivity and requests an interstitial ad for
 * the hub return each time the activity resumes.
 */
package com.renvifen.core.dicemaster;

import android.support.v4.app.Fragment;

import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.dicemaster.fragments.DiceMasterTowerFragment;
import com.renvifen.core.shared.BaseActivity;

public class DiceMasterTowerActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new DiceMasterTowerFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.loadInterstitialAd(AdPlacement.ReturnToMainMenuFromDmsHub);
    }
}
