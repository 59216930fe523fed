// Stand-in for the BrandBoost SDK (the real SDK is not available): only the members this program uses.
package com.oblario.brandboost;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A sponsored item campaign. The stand-in has no campaign server, so no campaign is ever found:
 * retrieveItemKey returns null, and launch closes at once (on the main thread) with NO_CAMPAIGN.
 */
public class BrandBoost {
    private final Activity activity;
    private final GameSpecification gameSpecification;
    private final String userId;
    private final boolean testMode;
    private final BrandBoostCallbacks callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String itemKey;

    public BrandBoost(Activity activity, GameSpecification gameSpecification, String userId, boolean testMode,
                      BrandBoostCallbacks callbacks) {
        this.activity = activity;
        this.gameSpecification = gameSpecification;
        this.userId = userId;
        this.testMode = testMode;
        this.callbacks = callbacks;
    }

    /**
     * The key of the item the current campaign grants, or null while there is no campaign.
     */
    public String retrieveItemKey() {
        return itemKey;
    }

    public void launch() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    callbacks.onBrandBoostClosed(BrandBoostCallbacks.ClosedReason.NO_CAMPAIGN);
                }
            }
        });
    }

    /**
     * The app has granted the item; the campaign is used up.
     */
    public void itemGranted(String grantedItemKey) {
        if (grantedItemKey != null && grantedItemKey.equals(itemKey)) {
            itemKey = null;
        }
    }
}
