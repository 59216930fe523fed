/*
 * Adapts the Tapjoy SDK to the app's interstitial, incentivized, offer wall and contextual ad
 * roles, and also forwards purchases and the stored user id to Tapjoy. Building the first instance
 * connects the SDK once per process. On success it pushes the user id and calls the static
 * connect-success listeners. Each ad role follows load then show: load builds a fresh TJPlacement
 * around a Tapjoy listener wrapper and requests content, and show checks that placement in a fixed
 * order before handing the caller's show listener to the wrapper and displaying. Invalidation
 * drops a role's placement and tells its registered invalidation listeners, while activity start
 * and stop are forwarded to Tapjoy and toggle the IAP event subscription.
 */
package com.cydero.ads.networks.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.cydero.ads.Ads;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProvider;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderLoadListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderShowListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyContextualAdListener;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyIncentivizedListener;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyInterstitialListener;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyOfferWallListener;
import com.cydero.ads.networks.tapjoy.listeners.TapjoyOnConnectSuccessListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.iap.IapEventListener;
import com.cydero.ads.utils.iap.IapObserver;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending the empty lifecycle callbacks base means only start and stop need overriding. The same
 * object also receives keyword-store updates and IAP events.
 */
public class TapjoyProvider extends EmptyActivityLifecycleCallbacks implements ContextualAdProvider, IncentivizedAdProvider, InterstitialAdProvider, OfferWallProvider, IapEventListener, KeywordStoreUpdateListener {

    /**
     * Keys of the SKU-details JSON built by getSkuDetails and passed to Tapjoy.trackPurchase.
     */
    public static final String PRODUCT_ID = "productId";
    public static final String TYPE = "type";
    public static final String PRICE = "price";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String PRICE_AMOUNT_MICROS = "price_amount_micros";
    public static final String PRICE_CURRENCY_CODE = "price_currency_code";

    public static final String NAME = "tapjoy";

    /**
     * There is one wrapper per ad role. Each load replaces it and invalidation clears it, and a
     * show hands the caller's show listener to whichever wrapper is current at that moment.
     */
    private TapjoyIncentivizedListener incentivizedListener;
    private TapjoyOfferWallListener offerWallListener;
    private TapjoyInterstitialListener interstitialListener;

    /**
     * Each of these is null until its first load and again after invalidation, and the show
     * methods report that state as SYSTEM_UNINITIALIZED.
     */
    private TJPlacement offerWallPlacement;
    private TJPlacement interstitialPlacement;
    private TJPlacement incentivizedPlacement;

    /**
     * Contextual placements are keyed by placement name. A later load of the same name replaces
     * the earlier entry, and showContextualAd removes an entry after showing it or after finding
     * it not ready.
     */
    private Map<String, TJPlacement> contextualAdPlacementMap = new HashMap<>();

    /**
     * Registration skips listeners already present, so each one is called once per invalidation.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<InterstitialInvalidationListener>();
    private final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners = new ArrayList<IncentivizedInvalidationListener>();

    private final TapjoyConfig config;
    private final KeywordStore keywordStore;
    /**
     * This flag is static and so shared by all instances. It is set before connecting, which means
     * the connect, the debug flag and the IAP registration run only for the first instance, even
     * if that connect fails.
     */
    private static boolean configured = false;

    // Tapjoy is connected only once, by the first provider instance created.
    public TapjoyProvider(Context context, TapjoyConfig config, KeywordStore keywordStore) {
        this.config = config;
        this.keywordStore = keywordStore;
        // Every instance registers here, not just the first, so each one re-sends the user id when
        // the keyword changes.
        this.keywordStore.addUpdateListener(this);

        if (!configured) {
            configured = true;
            tapjoyConnect(context);
            if (Ads.getIsDebug()) {
                Tapjoy.setDebugEnabled(true);
            } else {
                Tapjoy.setDebugEnabled(false);
            }
            // Only the first instance subscribes here; later subscriptions come from
            // onActivityStarted.
            IapObserver.getInstance().addIapEventListener(this);
        }
    }

    /**
     * The connect uses the configured API key and an empty option table. On success the user id is
     * set before the queued listeners run. On failure nothing happens, so those listeners stay
     * queued.
     */
    protected void tapjoyConnect(final Context context) {
        Tapjoy.connect(context, config.apiKey, new Hashtable(), new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                setUserId();
                notifyListeners(context);
            }
            @Override
            public void onConnectFailure() {
            }
        });
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.Tapjoy;
    }

    @Override
    public void onKeywordStoreUpdate(String key) {
        // Only the "userId" key triggers an update; every other key is ignored.
        if("userId".equals(key)) {
            setUserId();
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            this.interstitialInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateInterstitial() {
        // Clearing both fields makes the next showInterstitialAd fail with SYSTEM_UNINITIALIZED
        // until loadInterstitialAd runs again.
        interstitialListener = null;
        interstitialPlacement = null;
        for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public void loadInterstitialAd(final Activity activity, InterstitialProviderLoadListener listener) {
        // Each load discards the previous placement and wrapper. The load outcome reaches the
        // caller through the wrapper, not through a return value.
        interstitialListener = new TapjoyInterstitialListener(activity, listener);
        interstitialPlacement = new TJPlacement(activity, config.interstitialPlacement, interstitialListener);
        interstitialPlacement.requestContent();
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        // The checks run in this order: no placement gives SYSTEM_UNINITIALIZED; content not ready
        // gives NO_AD_AVAILABLE and a failure log; ready but isContentAvailable false gives
        // NO_AD_READY with no log.
        if (interstitialPlacement == null) {
            listener.onInterstitialShowFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else if (!shouldShow(interstitialPlacement)) {
            listener.onInterstitialShowFailure(AdFailureReason.NO_AD_AVAILABLE);
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED);
        } else if (interstitialPlacement.isContentAvailable()) {
            // The show listener goes to the same wrapper the placement was built with, and it is
            // attached before showContent is called.
            interstitialListener.setShowListener(activity, listener);
            interstitialPlacement.showContent();
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
        } else {
            listener.onInterstitialShowFailure(AdFailureReason.NO_AD_READY);
        }
    }

    @Override
    public boolean isIncentivizedReady() {
        // This returns false both when nothing has been loaded and after invalidation.
        return shouldShow(incentivizedPlacement);
    }

    @Override
    public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener) {
        if (!incentivizedInvalidationListeners.contains(listener)) {
            this.incentivizedInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateIncentivized() {
        incentivizedListener = null;
        incentivizedPlacement = null;
        for (IncentivizedInvalidationListener listener : incentivizedInvalidationListeners) {
            listener.onIncentivizedInvalidated(this);
        }
    }

    @Override
    public void loadIncentivized(final Activity activity, IncentivizedProviderLoadListener listener) {
        incentivizedListener = new TapjoyIncentivizedListener(activity, listener);
        incentivizedPlacement = new TJPlacement(activity, config.incentivizedPlacement, incentivizedListener);
        incentivizedPlacement.requestContent();
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INCENTIVIZED, EventType.AD_LOAD_REQUESTED);
    }

    @Override
    public void showIncentivized(Activity activity, IncentivizedProviderShowListener listener) {
        // The check order is the same as for interstitials, except the failure log also carries
        // the reason extra.
        if (incentivizedPlacement == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else if (!shouldShow(incentivizedPlacement)) {
            listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INCENTIVIZED, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
        } else if (incentivizedPlacement.isContentAvailable()) {
            incentivizedListener.setShowListener(activity, listener);
            incentivizedPlacement.showContent();
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INCENTIVIZED, EventType.AD_DISPLAYED);
        } else {
            listener.onFailure(AdFailureReason.NO_AD_READY);
        }
    }

    @Override
    public void loadOfferWall(final Activity activity, OfferWallProviderLoadListener listener) {
        offerWallListener = new TapjoyOfferWallListener(activity, listener);
        offerWallPlacement = new TJPlacement(activity, config.offerWallPlacement, offerWallListener);
        offerWallPlacement.requestContent();
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, EventType.AD_LOAD_REQUESTED);
    }

    @Override
    public void showOfferWall(Activity activity, OfferWallProviderShowListener listener) {
        // Unlike the other roles, the offer wall logs the display request before any check runs.
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, EventType.AD_DISPLAY_REQUESTED);
        if (offerWallPlacement == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else if (!shouldShow(offerWallPlacement)) {
            listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
        } else if (offerWallPlacement.isContentAvailable()) {
            offerWallListener.setShowListener(activity, listener);
            offerWallPlacement.showContent();
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, EventType.AD_DISPLAYED);
        } else {
            listener.onFailure(AdFailureReason.NO_AD_READY);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Tapjoy.onActivityStop(activity);
        // The IAP subscription follows activity visibility: it is removed on stop and re-added on
        // start.
        IapObserver.getInstance().removeIapEventListener(this);
    }
    @Override
    public void onActivityStarted(Activity activity) {
        Tapjoy.onActivityStart(activity);
        IapObserver.getInstance().addIapEventListener(this);
    }

    /**
     * Any TJError is mapped to AdFailureReason.UNSPECIFIED. Because its code field is read,
     * tjError must not be null.
     */
    public static AdFailureReason getFailureReason(TJError tjError){
        AdFailureReason reason = AdFailureReason.UNSPECIFIED;
        int errorCode = tjError.code;
        return reason;
    }

    /**
     * The null check lets callers pass a placement that was never loaded. Readiness here means
     * Tapjoy's isContentReady, which the show methods then follow with an isContentAvailable
     * check.
     */
    private boolean shouldShow(TJPlacement unit) {
        return unit != null && unit.isContentReady();
    }

    private void setUserId() {
        String userId = keywordStore.getString("userId");
        // When no id is stored, nothing is sent to Tapjoy.
        if (userId != null) {
            Tapjoy.setUserID(userId);
        }
    }

    @Override
    public void loadContextualAd(final Activity activity, final String placement, final ContextualAdProviderLoadListener listener) {
        // A null or empty placement is logged as a configuration failure under the INTERSTITIAL
        // type. If a listener was given, it receives SYSTEM_UNINITIALIZED along with the placement
        // value as passed in.
        if (placement == null || placement.isEmpty()) {
            AdLog.log(SystemLayer.PROVIDER, network(), AdType.INTERSTITIAL, EventType.AD_NETWORK_CONFIGURE_FAILED);
            if (listener != null) {
                listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED, placement);
            }
        } else {
            TapjoyContextualAdListener tapjoyListener = new TapjoyContextualAdListener(activity, listener);
            TJPlacement customInterstitialPlacement = new TJPlacement(activity, placement, tapjoyListener);
            // The placement is stored under its name so showContextualAd can find it, and any
            // existing entry for that name is replaced.
            contextualAdPlacementMap.put(placement, customInterstitialPlacement);
            customInterstitialPlacement.requestContent();
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
        }
    }

    @Override
    public void showContextualAd(Activity activity, String contextualPlacement, ContextualAdProviderShowListener contextualAdProviderShowListener) {
        // An empty map and a missing key both end in NO_AD_READY.
        if (contextualAdPlacementMap.isEmpty()) {
            contextualAdProviderShowListener.onFailure(AdFailureReason.NO_AD_READY, contextualPlacement);
        } else {
            TJPlacement customInterstitialPlacement = contextualAdPlacementMap.get(contextualPlacement);
            if (customInterstitialPlacement == null)
            {
                contextualAdProviderShowListener.onFailure(AdFailureReason.NO_AD_READY, contextualPlacement);
            } else if (customInterstitialPlacement.isContentReady()) {
                // This cast holds because loadContextualAd builds every map entry with a
                // TapjoyContextualAdListener, and getListener returns that object.
                TapjoyContextualAdListener tapjoyListener = (TapjoyContextualAdListener)customInterstitialPlacement.getListener();
                tapjoyListener.setShowListener(activity, contextualAdProviderShowListener);
                customInterstitialPlacement.showContent();
                // The entry is removed whether it was shown or was not ready. So each loaded
                // placement serves at most one show attempt, and a fresh load is needed for the
                // next one.
                contextualAdPlacementMap.remove(contextualPlacement);
            } else {
                contextualAdProviderShowListener.onFailure(AdFailureReason.NO_AD_READY, contextualPlacement);
                contextualAdPlacementMap.remove(contextualPlacement);
            }
        }
    }

    /**
     * This queue is static and shared across instances. notifyListeners calls each queued listener
     * with the connecting context and then clears the queue, so each queued listener is notified
     * once.
     */
    public static void addConnectSuccessListener(TapjoyOnConnectSuccessListener newListener) {
        connectSuccessListners.add(newListener);
    }

    private void notifyListeners(Context context) {
        for (TapjoyOnConnectSuccessListener listener: connectSuccessListners) {
            listener.onTapjoyConnectSuccessful(context);
        }
        connectSuccessListners.clear();
    }

    /**
     * Static fields are initialized when the class loads, so the list exists before any
     * constructor or connect callback uses it.
     */
    private static List<TapjoyOnConnectSuccessListener> connectSuccessListners = new ArrayList<>();

    @Override
    public void reportIapEvent(String storeSku, String gameSku, int amountUSCents, String currencyCode) {
        JSONObject skuDetails;
        try {
            skuDetails = getSkuDetails(storeSku, gameSku, amountUSCents, currencyCode);
        } catch (JSONException e) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.None, AdType.NONE, EventType.NONE, new Pair<>("Error", (Object)e.getMessage()));
            return;
        }
        // skuDetails is a non-null JSONObject at this point, so the test is false and the else
        // branch serializes it through JSONObjectInstrumentation. Only the SKU JSON is passed; the
        // other trackPurchase arguments are null.
        if (skuDetails instanceof JSONObject ? false : true) {
            Tapjoy.trackPurchase(skuDetails.toString(), null, null, null);
        } else {
            Tapjoy.trackPurchase(JSONObjectInstrumentation.toString(skuDetails), null, null, null);
        }
    }

    /**
     * Worked example: reportIapEvent passes storeSku as gameId and gameSku as title, so an
     * amountUSCents of 499 becomes price "$4.99" and price_amount_micros of about
     * 4990000. The sum is computed in float, so the micros value may not be exact.
     */
    private JSONObject getSkuDetails(String gameId, String title, int amountUSCents, String currencyCode) throws JSONException {
        JSONObject skuDetails = new JSONObject();
        skuDetails.put(PRODUCT_ID, gameId);
        skuDetails.put(TYPE, "inapp");
        final float priceNumber = amountUSCents / 100f;
        // The price string always uses a dollar sign and Float.toString formatting, whatever
        // currencyCode says; for example, 500 cents becomes "$5.0".
        String priceString = "$" +  priceNumber;
        skuDetails.put(PRICE, priceString);
        // This value is a float product, so 500 cents is stored as 5000000.0.
        skuDetails.put(PRICE_AMOUNT_MICROS, priceNumber * 1000000);
        skuDetails.put(PRICE_CURRENCY_CODE, currencyCode);
        skuDetails.put(TITLE, title);
        // The description field is always an empty string.
        skuDetails.put(DESCRIPTION, "");
        return skuDetails;
    }
}
