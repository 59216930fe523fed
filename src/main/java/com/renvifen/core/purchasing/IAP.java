package com.renvifen.core.purchasing;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;

/**
 * Whether this build can buy through a store: store purchases go through the Google manager
 * (StorePurchasingManager), so only a Google store build offers them.
 */
public class IAP {

    private IAP() {
    }

    public static boolean isEnabled() {
        return Config.STORE == Enums.Store.GoogleCheckout;
    }
}
