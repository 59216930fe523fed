/*
 * Shows a coin store screen and sends the chosen pack to the purchasing system. onCreateView gets
 * the shared purchasing manager, onViewCreated initializes it with mListener and asks StoreHelper
 * for the commodity list, and onDestroy releases the manager. When storeListener receives the
 * list, populate builds one row per coin commodity, and a tap on a row runs selectSku, which
 * records that row's index. The buy button looks up the index in commodities, whose order matches
 * the children of storeItems, and passes that commodity to purchase.
 */
package com.renvifen.core.modules.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.List;

public class StoreRadioFragment extends BaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG = StoreRadioFragment.class.getCanonicalName();

    /**
     * One icon per shown row, in row order; the array's length also caps the store at six rows.
     */
    private static final int[] pileImages = { R.drawable.iap_v1_icon_00, R.drawable.iap_v1_icon_01, R.drawable.iap_v1_icon_02, R.drawable.iap_v1_icon_03, R.drawable.iap_v1_icon_04, R.drawable.iap_v1_icon_05 };

    /**
     * Only get items that fall into this category
     */
    private static final int PRICE_CATEGORY_COINS = 3;

    /**
     * This will be set true after the purchasing library has initialized. See
     * mListener for assignment.
     */
    private boolean initializationComplete;

    /**
     * Used to store the active list of commodities.
     */
    private List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();

    /**
     * Used to keep track of the purchasing manager
     */
    private GenericPurchasingManager purchasingManager;

    private LinearLayout storeItems;
    private ImageButton buyButton;
    /**
     * Index into both commodities and storeItems of the checked row, or null before any row is
     * selected.
     */
    private Integer selectedSku = null;

    /**
     * Used to initialize the store and receive notifications from the purchasing
     * manager.
     */
    private GenericPurchasingListener mListener = new DefaultPurchasingListener() {

        /**
         * We are only allowed to proceed with purchasing functionality if the
         * provider declares themselves able.
         */
        @Override
        public void onPurchasingSupported(boolean supported) {
            if (!supported) {
                Toast.makeText(getActivity(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            // The flag is set after either answer, so onError() stops showing the still-connecting
            // message once the provider has replied.
            initializationComplete = true;
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            super.onError(errorCode, errorDesc);
            SafeToast.show(errorDesc, Toast.LENGTH_LONG);
        }

        /**
         * This is shown when the purchasing manager has not signalled
         * initialization is complete.
         */
        @Override
        public void onError() {
            // Before onPurchasingSupported has run, the error becomes a still-connecting toast and
            // the superclass handling is skipped.
            if (!initializationComplete) {
                SafeToast.show("Still connecting to the purchasing system. Hold on!", Toast.LENGTH_SHORT);
                return;
            }
            super.onError();
        }

    };

    /**
     * Receives the store's commodity list.
     */
    private StoreListener storeListener = new StoreListener() {

        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> allCommodities) {
            populate(allCommodities);
        }

        // Store colors are ignored, so the screen keeps its layout colors.
        @Override
        public void onStoreSettings(String headerColor, String backgroundColor) {
        }

    };

    private View.OnClickListener buyButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With nothing selected the tap only shows a prompt; otherwise the stored index picks
            // the commodity, because commodities and the rows share one order.
            if (selectedSku == null) {
                Toast.makeText(Application.getContext(), R.string.store_select_item_for_purchase, Toast.LENGTH_SHORT).show();
            } else {
                StoreCommodity commodity = commodities.get(selectedSku);
                purchasingManager.purchase(commodity);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared here so a recreated view waits for a new onPurchasingSupported call before
        // errors are passed on.
        initializationComplete = false;
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.setSource(Enums.IapContext.IAP_SCREEN);

        View v = inflater.inflate(R.layout.store_radio_fragment, null, false);
        storeItems = (LinearLayout) v.findViewById(R.id.storeItems);
        buyButton = (ImageButton) v.findViewById(R.id.buy);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException;
        // purchasingManager was already set in onCreateView, which runs first.
        purchasingManager.initialize(getActivity(), (BaseActivity)getActivity(), mListener);
        StoreHelper.getItems(storeListener);
        buyButton.setOnClickListener(buyButtonListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
    }

    /**
     * indexOf matches by equals, so the row index is the commodity's place in commodities.
     * Example: with row 1 checked, a tap on row 3 checks row 3, empties row 1 and stores 3; a
     * second tap on row 3 returns at once.
     */
    private void selectSku(StoreCommodity commodity) {
        int index = commodities.indexOf(commodity);
        if (selectedSku != null && index == selectedSku) {
            return;
        }

        // getChildAt returns null for an index outside the rows, such as -1 for a commodity not in
        // the list, and then the selection stays as it is.
        View newSelectedSku = storeItems.getChildAt(index);

        if(newSelectedSku != null){
            ((ImageView)newSelectedSku.findViewById(R.id.checkbox)).setImageDrawable(Application.getContext().getResources().getDrawable(
                    R.drawable.iap_v1_icon_check_selected));

            if (selectedSku != null) {
                View oldSelectedSku = storeItems.getChildAt(selectedSku);
                ((ImageView)oldSelectedSku.findViewById(R.id.checkbox)).setImageDrawable(Application.getContext().getResources().getDrawable(R.drawable.iap_v1_icon_check_empty));
            }

            selectedSku = index;
        }
    }

    private void populate(List<StoreCommodity> allCommodities) {
        LayoutInflater li;
        // If getCheckedActivity throws FragmentException, the method returns before touching the
        // rows, so the previous list stays on screen.
        try {
            li = LayoutInflater.from(getCheckedActivity());
        } catch (FragmentException e) {
            return;
        }

        // Rows and commodities are cleared together so that each row's child index keeps matching
        // its commodity index.
        storeItems.removeAllViews();
        commodities.clear();
        int counter = 0;
        for(final StoreCommodity commodity : allCommodities){
            // Only coin-category commodities are shown, and once six rows exist, one per icon, any
            // later coin items are dropped.
            if(commodity.getPriceCategoryId() == PRICE_CATEGORY_COINS && counter < pileImages.length) {
                View storeItem = li.inflate(R.layout.store_radio_item, storeItems, false);
                storeItem.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectSku(commodity);
                    }
                });
                ((ImageView)storeItem.findViewById(R.id.pile)).setImageDrawable(Application.getContext().getResources().getDrawable(pileImages[counter]));
                counter++;

                ((TextView)storeItem.findViewById(R.id.name)).setText(commodity.getName());
                ((TextView)storeItem.findViewById(R.id.subtitle)).setText(commodity.getSubtitle());
                ((TextView)storeItem.findViewById(R.id.amount)).setText(commodity.getQuantity() + " Coins");
                ((TextView)storeItem.findViewById(R.id.price)).setText("" + commodity.getPrice());

                commodities.add(commodity);
                storeItems.addView(storeItem);

                // counter has already been incremented, so the setting works as a 1-based row
                // number: the default 3 selects the third row shown, at index 2, while 0 or a
                // value above the row count selects nothing.
                if(counter == Settings.getInt("ab_iap_selected_index", 3)) {
                    selectSku(commodity);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
