/*
 * Shows up to six purchasable commodities and runs purchases for them. When the view is created,
 * it picks the Amazon or Google purchasing manager from Config.STORE and initializes it with the
 * host activity and mListener. It then tags the manager with the start context from the launching
 * intent, shows a spinner and asks StoreHelper for items. storeListener receives the items and
 * header texts, and the items are sorted and bound into fixed product slots. Each slot's buy
 * button logs an analytics event and calls purchase on mPurchasing, which onDestroy releases.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.amazon.AmazonPurchasingManager;
import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.FontTextView;

import java.util.Collections;
import java.util.List;

public class StoreFragment extends BaseFragment {
    /**
     * Indexed by bannerType minus one: type 1 picks the green ribbon and type 2 the red.
     */
    private int[] ribbonBackgrounds = new int[]{R.drawable.ribbon_green, R.drawable.ribbon_red};
    /**
     * Product slots in display order; populate fills at most this many.
     */
    private int[] layoutIds = new int[]{
        R.id.product1,
        R.id.product2,
        R.id.product3,
        R.id.product4,
        R.id.product5,
        R.id.product6
    };
    /**
     * Images are assigned by slot, not by commodity, so whichever item sorts first gets the first
     * image.
     */
    private int[] productImageIds = new int[]{
        R.drawable.bonusroll_01,
        R.drawable.bonusroll_02,
        R.drawable.bonusroll_03,
        R.drawable.bonusroll_04,
        R.drawable.bonusroll_05,
        R.drawable.bonusroll_06
    };

    private View fragmentView;
    private ImageButton inviteButton;
    private TextView storeHeader;
    private TextView storeSubheader;

    private GenericPurchasingManager mPurchasing;

    private GenericPurchasingListener mListener = new GenericPurchasingListener() {
        @Override
        public void onPurchasingSupported(boolean isSupported) {
            // Without purchasing support the screen closes. The null check skips the toast and
            // finish once the fragment has been detached.
            if (!isSupported) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {
            // Uses the application context, so the toast does not depend on the fragment still
            // being attached.
            Toast.makeText(Application.getContext(), R.string.purchasing_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(Application.getContext(), R.string.purchasing_cancelled, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_fragment, container);
        inviteButton = (ImageButton) root.findViewById(R.id.invite_button);
        storeHeader = (TextView) root.findViewById(R.id.storeHeader);
        storeSubheader = (TextView) root.findViewById(R.id.storeSubheader);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentView = view;

        // Any store value other than AmazonMarketplace gets the Google manager.
        if (Config.STORE == Config.WBStore.AmazonMarketplace) {
            mPurchasing = new AmazonPurchasingManager();
        } else {
            mPurchasing = new GooglePurchasingManager();
        }

        // The host is passed a second time cast to BaseActivity, so this fragment must live in a
        // BaseActivity or the cast throws ClassCastException.
        mPurchasing.initialize(getActivity(), (BaseActivity) getActivity(), mListener);

        // When the launching intent has no "store.startContext" extra, NONE's value is the
        // fallback.
        Enums.IapContext storeContext = Enums.IapContext.valueOf(getActivity().getIntent().getIntExtra("store.startContext", Enums.IapContext.NONE.getValue()));
        mPurchasing.setSource(storeContext);

        // The invite button shows only when the "invite_on_iap_page_enabled" setting is true; by
        // default it is hidden.
        if (Settings.getBoolean("invite_on_iap_page_enabled", false)) {
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.GONE);
        }
        inviteButton.setOnClickListener(onInvite);

        // The spinner stays up until storeListener.onCommoditiesLoaded hides it.
        showSpinner();
        StoreHelper.getItems(storeListener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onViewCreated created the manager.
        if (mPurchasing != null) {
            mPurchasing.destroy();
        }
    }

    private void populate(List<StoreCommodity> commodities) {
        // Sorts the caller's list in place by StoreCommodity's natural order, so slot order
        // follows that ordering rather than arrival order.
        Collections.sort(commodities);

        // Stops at the shorter of the list and the slot array. Eight commodities fill all six
        // slots, while three fill the first three and leave the rest as laid out.
        for (int i = 0; i < Math.min(commodities.size(), layoutIds.length); i++) {
            RelativeLayout layout = (RelativeLayout) fragmentView.findViewById(layoutIds[i]);
            ImageView productImage = (ImageView) layout.findViewById(R.id.productImage);
            productImage.setImageResource(productImageIds[i]);
            populate(layout, commodities.get(i));
        }
    }

    private void populate(RelativeLayout layout, final StoreCommodity commodity) {
        TextView title = (TextView) layout.findViewById(R.id.productTitle);
        TextView subtitle = (TextView) layout.findViewById(R.id.productSubtitle);
        TextView description = (TextView) layout.findViewById(R.id.productDescription);
        TextView price = (TextView) layout.findViewById(R.id.productPrice);
        ImageButton buyButton = (ImageButton) layout.findViewById(R.id.productBuyButton);

        // Each listener captures its own final commodity, so every button buys its own item, and
        // the sku is logged before the purchase starts.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.PURCH_buy_package, new Params().put("sku", commodity.getIapSku()));
                mPurchasing.purchase(commodity);
            }
        });

        title.setText(commodity.getName());
        subtitle.setText(commodity.getSubtitle());

        price.setText("$" + commodity.getPrice());

        // Adds an "s" only when quantity exceeds 1 and the category name doesn't already end in
        // "s". For example, 5 and "Roll" give "5 Rolls", 5 and "Coins" give "5 Coins", and 1 and
        // "Roll" give "1 Roll".
        description.setText(commodity.getQuantity() + " " +
                commodity.getCommodityCategoryName() +
                (commodity.getQuantity() > 1 && !commodity.getCommodityCategoryName().endsWith("s") ? "s" : ""));

        LinearLayout boxBackground = (LinearLayout) layout.findViewById(R.id.boxBackground);

        // Items not on sale keep the layout's own background.
        if (commodity.isOnSale()) {
            boxBackground.setBackgroundResource(R.drawable.background_store_sale);
        }

        ImageView ribbonBackground = (ImageView) layout.findViewById(R.id.ribbonBackground);
        // A bannerType of 0 or less leaves the ribbon image as laid out. Types past the array
        // length, such as 3, fall back to the green ribbon.
        if (commodity.getBannerType() > 0) {
            int banner = ribbonBackgrounds[0];
            if (commodity.getBannerType() <= ribbonBackgrounds.length) {
                banner = ribbonBackgrounds[commodity.getBannerType() - 1];
            }
            ribbonBackground.setImageResource(banner);
        }

        FontTextView ribbonText = (FontTextView) layout.findViewById(R.id.ribbonText);
        // The ribbon text is made visible only when there is text; otherwise the view keeps its
        // layout visibility.
        if (commodity.getBannerText() != null) {
            ribbonText.setText(commodity.getBannerText());
            ribbonText.setVisibility(View.VISIBLE);
        }
    }

    private StoreListener storeListener = new StoreListener() {
        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
            hideSpinner();
            populate(commodityList);
        }

        @Override
        public void onStoreSettings(String header, String subheader) {
            storeHeader.setText(header);
            storeSubheader.setText(subheader);
        }
    };

    private View.OnClickListener onInvite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts whatever intent Intents.Builder produces for the "incentivizedInvite.VIEW"
            // key.
            Intents.Builder builder = new Intents.Builder("incentivizedInvite.VIEW");
            startActivity(builder.toIntent());
        }
    };
}
