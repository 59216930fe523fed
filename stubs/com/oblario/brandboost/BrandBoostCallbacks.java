// Stand-in for the BrandBoost SDK (the real SDK is not available): only the members this program uses.
package com.oblario.brandboost;

public interface BrandBoostCallbacks {

    /** Why the BrandBoost experience closed. */
    enum ClosedReason {
        NO_CAMPAIGN
    }

    boolean onBrandBoostCampaignReady(String itemKey);

    void onBrandBoostItemReady(String itemKey);

    void onBrandBoostHoverTapped();

    void onBrandBoostClosed(ClosedReason reason);
}
