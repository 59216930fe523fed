/*
 * Provides the shared base for store screens: it loads commodities into a list adapter, starts
 * purchases and reacts to their results. onCreateView takes the default purchasing manager and
 * tags it with the IAP screen context and the "main" storefront. A subclass then supplies the root
 * view and the row provider. onBundle picks a fetcher, either one filtered by bundle keys or the
 * default store fetcher, and may schedule a delayed direct purchase of a SKU. Results come back
 * through storeListener, which refills the shared commodities list and calls onCommoditiesLoaded
 * to hide the spinner and refresh the adapter. Purchase results go through mListener, and
 * inventory events on the event bus trigger a refetch.
 */
package com.renvifen.core.store.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.views.RowView;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public abstract class StoreFragment extends BaseFragment implements DialogInterface.OnCancelListener
{
    /**
     * Also used as the prefix for the HIDE_ACTION_BAR argument key.
     */
    private static final String TAG = StoreFragment.class.getCanonicalName();

    /**
     * One second, in milliseconds.
     */
    public static final long PURCHASE_DELAY = TimeUnit.SECONDS.toMillis(1);
    public static final String HIDE_ACTION_BAR = TAG + ".hide_action_bar";

    protected BaseAdapter adapter;
    protected CommodityFetcher fetcher;
    protected GenericPurchasingManager purchasingManager;
    protected AdapterView adapterView;
    /**
     * The adapter holds this same list instance, so loads clear and refill it in place instead of
     * replacing it.
     */
    protected List<StoreCommodity> commodities = new ArrayList<>();
    private TextView headerText;
    private LayoutInflater inflater;
    /**
     * Set as soon as any purchase is started, not when it succeeds, and saved in instance state.
     */
    private boolean purchaseMade;

    @Override
    protected void onBundle(final Bundle bundle, boolean created, String option)
    {
        //set header text
        if(bundle != null && bundle.containsKey("store.header.text")) {
            headerText.setText(bundle.getString("store.header.text"));
        }
        //if commodities need to be filtered
        if(bundle != null && bundle.containsKey("store.commodity.extra.filter")){
            // Each filter key below narrows this fetcher; keys that are absent leave it unfiltered
            // on that axis.
            fetcher = new CommodityFetcher().withListener(storeListener);
            if(bundle.containsKey("store.commodity.extra.filter.commoditykey")) {
                Parcelable[] keys = bundle.getParcelableArray("store.commodity.extra.filter.commoditykey");
                // Copies the Parcelable array into a typed array; Arrays.copyOf throws
                // ArrayStoreException if an element is not a CommodityKey.
                CommodityKey[] commodityKeys = Arrays.copyOf(keys, keys.length, CommodityKey[].class);
                fetcher = fetcher.withCommodityKeys(commodityKeys);
            }
            if(bundle.containsKey("store.commodity.extra.filter.commoditycategorykey")){
                Parcelable[] keys = bundle.getParcelableArray("store.commodity.extra.filter.commoditycategorykey");
                CommodityCategoryKey[] commodityCategoryKeys = Arrays.copyOf(keys, keys.length, CommodityCategoryKey[].class);
                fetcher = fetcher.withCommodityCategoryKeys(commodityCategoryKeys);
            }
            if(bundle.containsKey("store.commodity.extra.filter.denominations")){
                Parcelable[] keys = bundle.getParcelableArray("store.commodity.extra.filter.denominations");
                CommodityKey[] denominations = Arrays.copyOf(keys, keys.length, CommodityKey[].class);
                fetcher.withDenominations(denominations);
            }
            if(bundle.containsKey("store.commodity.extra.filter.sku")){
                String[] skus = bundle.getStringArray("store.commodity.extra.filter.sku");
                fetcher = fetcher.withSkus(skus);
            }
            // Restricts the results to displayable commodities before fetching.
            fetcher.withDisplayable().fetch();
        }
        else{
            fetchWithDefaultFilters();
        }
        if (bundle != null && bundle.containsKey("store.Sku")){
            final String sku = bundle.getString("store.Sku");
            // The purchase waits PURCHASE_DELAY and is skipped if the purchasing manager is still
            // null when it runs.
            if (sku != null && !sku.isEmpty()) new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (purchasingManager != null) {
                        StoreCommodity commodity = new StoreCommodity(sku);
                        float price = 0f;
                        // Price precedence: a non-empty "store.Price" string is parsed, so "1.99"
                        // gives 1.99f, while "abc" fails to parse and leaves 0f. Without a price
                        // string, the price of an equal commodity in the loaded list is used, and
                        // if none is found it stays 0.
                        if (bundle.containsKey("store.Price") && bundle.getString("store.Price") != null && !bundle.getString("store.Price").isEmpty()){
                            try {
                                price = Float.valueOf(bundle.getString("store.Price"));
                            } catch (NumberFormatException ignored){}
                        } else if (commodities.contains(commodity)) price = commodities.get(commodities.indexOf(commodity)).getPrice();
                        commodity.setPrice(price);
                        // Uses the overload without mListener, unlike purchaseCommodity.
                        purchasingManager.purchase(getActivity(), commodity);
                        purchaseMade = true;
                    }
                }
            }, PURCHASE_DELAY);
            bundle.remove("store.Sku");// Make sure we don't trigger this multiple times if we receive an onBundle call after this.
        }
        // hide the action bar only when requested, never on large tablets.
        BaseActivity baseActivity = (BaseActivity)(this.getActivity() instanceof BaseActivity?this.getActivity():null);
        // The bar stays shown unless HIDE_ACTION_BAR is present and true on a device that is not a
        // large tablet. For example, a phone with the flag set to true makes every operand false,
        // so the bar is hidden.
        if (baseActivity != null) baseActivity.showActionBar(bundle == null || !bundle.containsKey(HIDE_ACTION_BAR) || !bundle.getBoolean(HIDE_ACTION_BAR) || Config.isLargeTablet());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        this.inflater = inflater;
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        // Sets the context and storefront before the root is built, so any purchase from this
        // screen carries them.
        purchasingManager.setContext(Enums.IapContext.IAP_SCREEN);
        purchasingManager.setStorefront("main");
        return getRoot(inflater);
    }

    protected abstract View getRoot(LayoutInflater inflater);

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        adapterView = (AdapterView)root.findViewById(R.id.storeItems);
        headerText = (TextView)root.findViewById(R.id.headerText);
        // Restores the flag after recreation, so isPurchaseMade still reports a purchase started
        // before it.
        if (savedInstanceState != null) {
            purchaseMade = savedInstanceState.getBoolean("purchaseMade");
        }
        ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> viewProviderImpl = getModelDrivenViewProvider();
        adapter = new ModelDrivenListAdapter(getActivity(), commodities, viewProviderImpl);
        adapterView.setAdapter(adapter);
        registerForEvents();
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters before the view goes away so bus events no longer reach a destroyed view. It
        // also removes any spinner left open by a fetch.
        unregisterForEvents();
        hideSpinner();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The manager is released only when the fragment itself is destroyed, not with its view.
        if(null != purchasingManager)
            purchasingManager.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("purchaseMade", purchaseMade);
    }

    /**
     * This is the default behavior for a store buy.
     */
    public void selectSku( final StoreCommodity commodity ) {
        // A null commodity is ignored. A commodity that cannot be bought runs its own fallback
        // action, or shows a toast when it has none.
        if (commodity != null) {
            if (!commodity.isPurchasable()) {
                Runnable action = commodity.getUnpurchaseableAction(this, new StoreCommodity.CommodityRunnableListener() {});
                if (action == null) {
                    SafeToast.show(R.string.flow_purchasing_not_available, Toast.LENGTH_SHORT);
                } else {
                    action.run();
                }
            }
            else {
                purchaseCommodity(commodity);
            }
        }
    }

    public void displayBundleDialog(final StoreCommodity commodity){
        // Only bundles with a non-empty credits list get a dialog, with each credit shown as a
        // row.
        if (commodity.getCredits() != null && !commodity.getCredits().isEmpty()) {
            try{
                ListBodyDialogBuilder<StoreCommodity> listBodyDialogBuilder = new ListBodyDialogBuilder<>(getCheckedActivity());
                listBodyDialogBuilder.withList(commodity.getCredits())
                        .withProvider(new RowView.RowViewProvider());
                listBodyDialogBuilder.withDefaultHeader(R.string.fragment_store_bundle_description);
                listBodyDialogBuilder.withFooterButton(R.string.fragment_store_bundle_action_buy, new ThreePartPopupDialogBuilder.DialogOnClickListener<ModelDrivenListView<StoreCommodity>>() {
                    @Override
                    public void onClick(View v, ThreePartPopupDialogBuilder.ThreePartDialogInterface<ModelDrivenListView<StoreCommodity>> body) {
                        // Dismisses the dialog before starting the purchase so it does not stay
                        // over the purchase flow.
                        body.dismiss();
                        purchaseCommodity(commodity);
                    }
                });
                listBodyDialogBuilder.registerOnBuiltListener(new ListBodyDialogBuilder.OnListBodyDialogBuiltListener<StoreCommodity>() {
                    @Override
                    public void onBuilt(ListBodyDialogBuilder.ListBodyDialogInterface<StoreCommodity> dialog) {
                        // Disables the list body so the credit rows act as a display only.
                        dialog.getBodyView().setEnabled(false);
                    }
                });
                listBodyDialogBuilder.show();
            }
            catch(FragmentException e){
                Timber.e(e, "Checked activity barfed");
            }
        }
    }

    protected void purchaseCommodity(StoreCommodity commodity){
        purchasingManager.purchase(getActivity(), commodity, mListener);
        // Set right after the request, whatever its outcome.
        purchaseMade = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Logs both the screen view and the store view, and offers the store FTUE, on every
        // resume.
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.STORE));
        Application.getAnalytics().log(new DiceEvents.StoreShown(Enums.IapContext.IAP_SCREEN));
        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.STORE);
    }

    protected GenericPurchasingListener mListener = new DefaultPurchasingListener()
    {
        @Override
        public void onPurchasingSupported(boolean supported)
        {
            if (!supported)
            {
                Toast.makeText(getActivity(), R.string.flow_purchasing_not_supported, Toast.LENGTH_SHORT).show();
                // Large tablets go back instead of finishing the activity. Both paths skip the
                // step when the fragment has no activity.
                if (Config.isLargeTablet())
                {
                    if (getActivity() != null)
                    {
                        getActivity().onBackPressed();
                    }
                }
                else
                if (getActivity() != null)
                {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onSuccess(List<StoreCommodity> commodities)
        {
            boolean showScratchers = false;

            Bundle args = new Bundle();
            // Passes the purchased commodities to the confirmation pager, which is only shown if
            // it is not already showing. The store is then refetched.
            args.putParcelableArrayList("commodities", new ArrayList(commodities));
            showDialogFragmentIfNotShowing(getFragmentManager(), PurchaseConfirmViewPager.class, PurchaseConfirmViewPager.TAG, args);
            if(showScratchers) {
                try {
                    Scratchers.getAndShow(getCheckedActivity(), purchasingManager, "Store", true, null);
                } catch (FragmentException e) {
                    Timber.e(e, "ERROR");
                }
            }
            refresh();
        }
        @Override
        public void onError(int responseCode, String message) {
            super.onError(responseCode, message);
            // Shows the error message as a long toast after the default handling.
            SafeToast.show(message, Toast.LENGTH_LONG);
        }
        @Override
        public void onError() {
            super.onError();
        }
    };

    protected StoreListener storeListener = new StoreListener() {
        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> commoditiesResult) {
            // Sorts by StoreCommodity's natural order, modifying the list it was given.
            Collections.sort(commoditiesResult);
            commodities.clear();
            commodities.addAll(commoditiesResult);
            // Goes through the fragment hook so that subclass overrides run after each load.
            StoreFragment.this.onCommoditiesLoaded();
        }

        @Override
        public void onStoreSettings(String titleBar, String storeName) {

        }
    };

    protected void onCommoditiesLoaded() {
        hideSpinner();
        // A load can arrive before onRootCreated has built the adapter, hence the null check.
        if(null != adapter) adapter.notifyDataSetChanged();
    }

    /**
     * Shows a cancelable spinner on phones and a non-cancelable one on large tablets; cancelling
     * calls onCancel. The refetch uses whichever fetcher onBundle chose.
     */
    public void refresh() {
        if(!Config.isLargeTablet()) {
            SpinnerHelper.showCancelableSpinner(getActivity(), this);
        }
        else {
            SpinnerHelper.showSpinner(getActivity());
        }
        fetcher.fetch();
    }

    protected abstract ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> getModelDrivenViewProvider();

    protected void fetchWithDefaultFilters() {
        if(!Config.isLargeTablet()) {
            SpinnerHelper.showCancelableSpinner(getActivity(), this);
        }
        else {
            SpinnerHelper.showSpinner(getActivity());
        }
        // Replaces any fetcher with the default store fetcher and attaches storeListener before
        // fetching.
        this.fetcher = Application.getInstance().getStoreCommodityParser().getDefaultStoreFetcher();
        fetcher.withListener(storeListener);
        fetcher.fetch();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading spinner leaves the store.
        getActivity().onBackPressed();
    }

    protected void registerForEvents() {
        // The bus delivers events to this fragment's onEventMainThread methods, including those
        // declared in subclasses.
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    public void onEventMainThread(InventoryEvent inventoryEvent) {
        // A change in inventory refetches the store so the list stays current.
        refresh();
    }

    public boolean isPurchaseMade() {
        return purchaseMade;
    }

    public void logNoPurchaseMade() {
        // Uses the same "main" storefront name that onCreateView sets.
        Application.getAnalytics().log(new LeanPlumEvents.LeftStoreWithoutPurchasing("main"));
    }
}
