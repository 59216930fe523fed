/*
 * Shows the store screen: it flags the activity as part of the promo flow, picks the radio or
 * standard layout from Config.STORE_LAYOUT, and feeds its launching intent to onNewIntent.
 */
package com.renvifen.core.modules.store;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.StoreLayout;
import com.renvifen.core.util.Config;

public class StoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPromoFlowActivity(true);
        if (Config.STORE_LAYOUT == StoreLayout.RADIO) {
            setContentView(R.layout.store_radio_activity);
        } else {
            setContentView(R.layout.store_activity);
        }
        onNewIntent(getIntent());
    }

}
