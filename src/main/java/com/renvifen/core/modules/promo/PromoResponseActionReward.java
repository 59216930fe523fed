package com.renvifen.core.modules.promo;

import android.app.Activity;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.offers.datasource.OfferDataSource;
import com.renvifen.jarcore.offers.datasource.V2OfferPostResponseDto;

/**
 * Redeems Offer, then facilitates granting of bucks
 */
public class PromoResponseActionReward extends PromoResponseAction {

    private final static String TAG = PromoResponseActionReward.class.getCanonicalName();

    private String offerRedemptionCode;

    @Override
    protected void init(PromoMessage pm, V3PromoResponseDto response) throws ExceptionPromo {
        offerRedemptionCode = response.actionParams.offerRedemptionCode;
    }

    /**
     * Returns true immediately while redemption completes asynchronously. Both outcomes hide the
     * spinner, show a toast and end with responseComplete.
     */
    @Override
    public boolean run(final Activity activity) throws ExceptionPromo {

        OfferDataSource.OfferListener redeemListener = new OfferDataSource.OfferListener() {

            @Override
            public void onOfferRedeemed(V2OfferPostResponseDto offer) {

                InventoryManager inventory = InventoryManager.getInstance();
                // Adds the redeemed amount to the local currency commodity, e.g. 100 held plus 25
                // redeemed gives 125, then notifies inventory listeners.
                InventoryLineItem cash = inventory.getCommodity(Config.CURRENCY.getCommodityId());
                cash.setQuantity(cash.getQuantity() + offer.getAmount());
                inventory.setCommodity(cash);
                inventory.notifyInventoryChanged();

                BaseActivity b = (BaseActivity) activity;
                b.hideSpinner();
                OfferDataSource.toastSuccess(offer.getAmount());
                PromoController.responseComplete(activity);
            }

            @Override
            public void onOfferFailed(String message) {
                BaseActivity b = (BaseActivity) activity;
                b.hideSpinner();
                OfferDataSource.toastFailure();
                PromoController.responseComplete(activity);
            }
        };

        OfferDataSource.redeemOfferCode(offerRedemptionCode, redeemListener);
        // The activity must be a BaseActivity; this cast and the ones in both callbacks throw
        // ClassCastException otherwise.
        BaseActivity b = (BaseActivity) activity;
        b.showSpinner("Redeeming...");

        return true;
    }

    @Override
    public void setAnalyticsParameters(Params parameters) {
        parameters.put("Action_OfferRedemptionCode", offerRedemptionCode);
    }


}
