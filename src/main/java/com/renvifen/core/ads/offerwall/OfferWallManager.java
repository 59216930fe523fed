/*
 * Connects the app to Tapjoy, opens the offer wall, and pulls earned rewards back from the game
 * server. connect must run first because it creates the Tapjoy instance and registers the
 * notifiers on it. launchOfferWall then shows the offers. When the wall view closes, ViewNotifier
 * calls fetchInbox, which sends a GET to the inbox endpoint. The shared static handler announces
 * the first conversion through analytics and a toast, and passes any returned inventory to
 * InventoryManager.
 */
package com.renvifen.core.ads.offerwall;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.GameContext;

import java.util.Hashtable;
import java.util.List;

public class OfferWallManager {

    private static final String TAG = OfferWallManager.class.getCanonicalName();

    private static final int OFFERS_DISABLED = -1;

    /**
     * Enabled when ab_offer_wall_index is zero or more; a missing setting falls back to -1 and so
     * disables the wall.
     */
    public static boolean offerWallEnabled() {
        return Settings.getInt("ab_offer_wall_index", OFFERS_DISABLED) >= 0;
    }

    public static void connect(Context context) {
        Hashtable<String, String> flags = new Hashtable<String, String>();
        // Tapjoy logging is turned on only in debug builds; otherwise the flag table goes in
        // empty.
        if(Config.DEBUG) {
            flags.put("enable_logging", "true");
        }

        // The application context is passed rather than the caller's context, and the app id and
        // secret key come from the current ad configuration; both callbacks only log.
        TapjoyConnect.requestTapjoyConnect(context.getApplicationContext(),
                AdConfig.getCurrentConfiguration().getTapjoyAppId(), AdConfig.getCurrentConfiguration().getTapjoySecretKey(), flags, new TapjoyConnectNotifier() {
            @Override
            public void connectSuccess() {
                GameContext.getInstance().log().d(TAG, "connectSuccess");
            }

            @Override
            public void connectFail() {
                GameContext.getInstance().log().d(TAG, "connectFail");
            }

        });

        // The notifiers are registered right after the request is issued, without waiting for
        // connectSuccess.
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new EarnedPointsNotifier());
        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new ViewNotifier());
    }

    /**
     * Needs connect to have run first so that a Tapjoy instance exists.
     */
    public static void launchOfferWall() {
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }

    /**
     * A single static handler serves every fetchInbox call; the type token makes it parse the body
     * as an APIResponse wrapping V3OfferwallInboxResponse.
     */
    private static TypedAsyncHttpResponseHandler<V3OfferwallInboxResponse> inboxResponseHandler = new TypedAsyncHttpResponseHandler<V3OfferwallInboxResponse>(new TypeToken<APIResponse<V3OfferwallInboxResponse>>() {}) {
        @Override
        public void onSuccess(APIResponse<V3OfferwallInboxResponse> content) {
            GameContext.getInstance().log().d(TAG, "inboxSuccess");
            V3OfferwallInboxResponse response = content.getData();
            if(response != null) {
                List<OfferwallConversion> conversions = response.getConversions();
                // Only the first conversion is announced even when several arrive, e.g.
                // conversions of 50 and 20 give one toast and one analytics event for 50.
                if(conversions.size() > 0) {
                    OfferwallConversion conversion = conversions.get(0);

                    Application.getAnalytics().log(Analytics.OFFERWALL_success, new Params().put("conversion", conversion.getRewardAmount()));

                    // The reward amount is passed both into the message and to the currency name
                    // lookup.
                    SafeToast.show(Application.getContext().getString(R.string.offer_wall_credit,
                            conversion.getRewardAmount(),
                            Config.CURRENCY.getName(conversion.getRewardAmount())),
                            Toast.LENGTH_LONG
                    );
                }

                List<InventoryLineItem> inventory = response.getInventory();
                // An empty inventory list leaves the current commodities untouched.
                if(!inventory.isEmpty()) {
                    InventoryManager.getInstance().setCommodities(inventory);
                }
            }
        }
    };

    /**
     * Fires an asynchronous request; its result arrives later through inboxResponseHandler.
     */
    public static void fetchInbox() {
        V3OfferwallGetInboxRequestDto request = new V3OfferwallGetInboxRequestDto();
        APIAsyncClient.run(request.toAPIRequest(), inboxResponseHandler);
    }

}
