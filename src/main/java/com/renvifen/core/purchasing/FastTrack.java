/*
 * Runs the fast-track purchase flow for bonus rolls. doFastTrack logs that the store was shown and
 * picks a layout, from the argument or from a settings value. It then gathers commodities, either
 * by index into the bonus-roll list or by the SKU list configured for that layout. Next it sets
 * the layout's purchase context on both managers. Finally it either buys the first commodity at
 * once or posts a single-select list dialog to the UI thread. The dialog built by showDialog is
 * kept in a static field so the footer's buy button can read the current selection.
 */
package com.renvifen.core.purchasing;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.incentivized.IncentiveCongratsView;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.store.fragments.StoreFragment;
import com.renvifen.core.store.views.CheckableView;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class FastTrack {
    /**
     * This holds the last dialog shown by showDialog. The buy button in the footer reads its list
     * body from here, so it only works after showDialog has assigned it.
     */
    private static Dialog fastTrackDialog;

    /**
     * Returns true when a purchase was started or a dialog was posted. Returns false when no
     * commodities were found or the layout has no branch, as with UNKNOWN.
     */
    public static boolean doFastTrack(final Activity activity,
                                      final GenericPurchasingManager manager,
                                      final CyderoPurchasingManager cyderoPurchasingManager,
                                      final IntentHandler intentHandler,
                                      FastTrackLayout fastTrackLayout,
                                      final Enums.IapContext iapContext) {
        // This is logged with the caller's iapContext on every call, even one that returns false.
        Application.getAnalytics().log(new DiceEvents.StoreShown(iapContext));

        final boolean success;
        // A zero-based position in the bonus-roll commodity list, used by AUTO_BUY and
        // UI_PRESENTATION_SINGLE.
        final int commodityIndexOption1 = Settings.getMutableInt(R.integer.ab_iap_fast_track);

        if (null == fastTrackLayout) {
            final int layoutValue = Settings.getMutableInt(R.integer.ab_iap_fast_track_layout);
            // An id with no match becomes UNKNOWN. That reaches the default case, leaves the list
            // null and returns false.
            fastTrackLayout = FastTrackLayout.valueOf(layoutValue);
        }

        List<StoreCommodity> commodityList = null;

        switch(fastTrackLayout) {
            case AUTO_BUY:
            case UI_PRESENTATION_SINGLE:
                if (commodityIndexOption1 >= 0) {
                    commodityList = new CommodityFetcher()
                            .withCommodityKeys(CommodityKey.BonusRolls)
                            .get();
                    // An index past the end gives no commodity. For example, an index of 3 with 3
                    // bonus-roll items leaves the list null, while an index of 2 gives subList(2,
                    // 3), which holds only the third item.
                    if (commodityIndexOption1 >= commodityList.size()) {
                        commodityList = null;
                    }
                    else {
                        commodityList = commodityList.subList(commodityIndexOption1,commodityIndexOption1 + 1);
                    }
                    break;
                }
                // a negative index falls back to the configured SKU list
            case UI_PRESENTATION_MULTIPLE:
            case UI_PRESENTATION_MINI_STORE:
                final FastTrackSkus fastTrackSkus =
                        Settings.getMutableObject(R.string.ab_iap_fast_track_skus, FastTrackSkus.class);

                // The map is keyed by layout. A negative index that falls through from AUTO_BUY or
                // SINGLE therefore looks up the SKUs stored under that same layout.
                List<String> skuList = fastTrackSkus.get(fastTrackLayout);
                skuList = StoreLink.cleanSkus(skuList);

                final String[] skus = skuList.toArray(new String[skuList.size()]);
                commodityList = new CommodityFetcher()
                        .withSkus(skus).get();
                break;
            default:
                break;
        }

        // Null covers an out-of-range index and the default case. Empty covers a fetch that
        // matched nothing.
        if (null == commodityList || commodityList.isEmpty()) {
            success = false;
        }
        else {
            // Both managers get the layout's own context, not the caller's iapContext. For
            // example, MULTIPLE and MINI_STORE both set FAST_TRACK_OPTION_5.
            manager.setContext(fastTrackLayout.getIapContext());
            cyderoPurchasingManager.setContext(fastTrackLayout.getIapContext());

            switch (fastTrackLayout) {
                case AUTO_BUY:
                    // Auto-buy shows no UI and purchases the first commodity only.
                    purchase(activity, manager, cyderoPurchasingManager, commodityList.get(0));
                    success = true;
                    break;

                case UI_PRESENTATION_SINGLE:
                case UI_PRESENTATION_MULTIPLE:
                case UI_PRESENTATION_MINI_STORE:
                    // Final copies are needed because the anonymous Runnable can only capture
                    // final locals, and fastTrackLayout was reassigned above.
                    final FastTrackLayout finalFastTrackLayout = fastTrackLayout;
                    final List<StoreCommodity> list = commodityList;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(activity, manager, cyderoPurchasingManager, list, intentHandler,
                                    finalFastTrackLayout, iapContext);
                        }
                    });
                    // True is returned as soon as the dialog is posted, before it is actually
                    // shown.
                    success = true;
                    break;
                default:
                    success = false;
            }
        }
        return success;
    }

    /**
     * Builds a list dialog where at most one item can be selected and the first item starts
     * selected. Only the MULTIPLE layout gets the buy, store and video footer.
     */
    private static void showDialog(final Activity activity,
                                   final GenericPurchasingManager manager,
                                   final CyderoPurchasingManager cyderoManager,
                                   final List<StoreCommodity> commodityList,
                                   IntentHandler intentHandler,
                                   final FastTrackLayout fastTrackLayout,
                                   Enums.IapContext iapContext) {
        final ListBodyDialogBuilder<StoreCommodity> dialogBuilder =
                new ListBodyDialogBuilder<StoreCommodity>(activity)
                .withList(commodityList)
                .withMaximumSelectable(1)
                .withProvider(getModelDrivenViewProvider())
                .withFirstSelected();

        dialogBuilder.setBackground(R.drawable.fragment_tutorial_textbox);

        if (FastTrackLayout.UI_PRESENTATION_MULTIPLE == fastTrackLayout) {
            dialogBuilder.setFooterView(getFooterView(dialogBuilder, manager, cyderoManager));
        }
        // Stored so that the footer's buy listener can find this dialog's list.
        fastTrackDialog = dialogBuilder.show();
    }

    /**
     * Supplies a single checkable row layout for every commodity. After the base recycle step,
     * each row's store fragment reference is set to null.
     */
    public static ModelDrivenViewProviderImpl<StoreCommodity, CheckableView> getModelDrivenViewProvider() {
        return new ModelDrivenPopulatableProvider<StoreCommodity, CheckableView>() {

            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.fragment_store_commodity_checkable);
            }

            @Override
            public int getLayout(StoreCommodity storeCommodity) {
                return R.layout.fragment_store_commodity_checkable;
            }

            @Override
            protected void onPostRecycle(CheckableView view, ViewGroup parent, StoreCommodity item) {
                super.onPostRecycle(view, parent, item);
                view.setStoreFragment(null);
            }
        };

    }

    /**
     * equals is called on the denomination key, so every commodity passed in must have a non-null
     * denomination.
     */
    private static void purchase(
            final Activity activity,
            final GenericPurchasingManager manager,
            final CyderoPurchasingManager cyderoPurchasingManager,
            final StoreCommodity commodity) {
        // Dollar-priced items go through the generic manager, and every other denomination goes
        // through the Cydero manager.
        if (commodity.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
            manager.purchase(activity, commodity);
        }
        else {
            cyderoPurchasingManager.purchase(activity, commodity);
        }
    }

    /**
     * Builds the MULTIPLE layout's footer, which has buy, store and rewarded-video buttons. Each
     * action closes the dialog through the builder's interface.
     */
    private static <T extends Activity & OnActivityResultObservable> View getFooterView(
            final ThreePartPopupDialogBuilder dialog,
            final GenericPurchasingManager manager,
            final CyderoPurchasingManager cyderoPurchasingManager) {
        final T activity = (T) dialog.getActivity();
        final View root = LayoutInflater.from(activity).inflate(R.layout.fasttrack_footer, null);

        root.findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on the dialog set up in showDialog. Exactly one item is selected
                // there, so get(0) is the user's current choice.
                purchase(activity, manager, cyderoPurchasingManager,
                        (StoreCommodity) ((ModelDrivenListView) fastTrackDialog.
                                findViewById(R.id.three_part_dialog_body)).getSelected().get(0));

                dialog.getInterface().dismiss();
            }
        });

        root.findViewById(R.id.storeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tabbed store at page index 1 with its action bar hidden.
                activity.startActivity(new Intents.Builder("store.tabbed.VIEW")
                                .add(StoreFragment.HIDE_ACTION_BAR, true)
                                .toIntent()
                                .putExtra("pageIndex", 1)
                );

                dialog.getInterface().dismiss();
            }
        });
        final Button incentivizedButton = (Button) root.findViewById(R.id.incentivizedButton);
        // The label is built from the button and tag strings, the button's line height and the
        // inline bonus-roll icon.
        incentivizedButton.setText(IncentiveCongratsView.getButtonIncentivizedText(
                activity.getResources().getString(R.string.dialog_incentivized_video_button),
                activity.getResources().getString(R.string.dialog_incentivized_bonus_roll_replaced_tag),
                incentivizedButton.getLineHeight(),
                CommodityIconHelper.getInlineIconResId(CommodityKey.BonusRolls,false)));
        incentivizedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IncentiveCongratsDialog incentiveCongratsDialog = new IncentiveCongratsDialog();
                // The rewarded-video flow for bonus rolls starts on a fresh
                // IncentiveCongratsDialog instance.
                incentiveCongratsDialog.onIncentivized(IncentiveCongratsDialog.TAG_BONUSROLL);
            }
        });
        // The video button is removed from the layout when the cap manager reports that a video
        // cannot be shown.
        if (!IncentivizedVideoCapManager.canShowIncentivized(false)) {
            incentivizedButton.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Each layoutId is the number stored in settings. MINI_STORE uses 55 but shares option 5's
     * purchase context.
     */
    public static enum FastTrackLayout {
        UNKNOWN(           0, Enums.IapContext.NONE),
        AUTO_BUY(          3, Enums.IapContext.FAST_TRACK_OPTION_3),
        UI_PRESENTATION_SINGLE(4, Enums.IapContext.FAST_TRACK_OPTION_4),
        UI_PRESENTATION_MULTIPLE(5, Enums.IapContext.FAST_TRACK_OPTION_5),
        UI_PRESENTATION_MINI_STORE(55, Enums.IapContext.FAST_TRACK_OPTION_5);

        private int layoutId;
        private Enums.IapContext iapContext;

        private FastTrackLayout(final int id, final Enums.IapContext iapContext) {
            this.layoutId = id;
            this.iapContext = iapContext;
        }

        /**
         * Looks up a layout by its settings number, which differs from the built-in
         * valueOf(String) lookup by name. It scans every constant and returns UNKNOWN when none
         * matches, so for example 1 gives UNKNOWN.
         */
        public static FastTrackLayout valueOf(final int layoutId) {
            for (FastTrackLayout layout : values()){
                if (layout.getLayoutId() == layoutId) {
                    return layout;
                }
            }
            return UNKNOWN;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public Enums.IapContext getIapContext() {
            return iapContext;
        }
    }

}
