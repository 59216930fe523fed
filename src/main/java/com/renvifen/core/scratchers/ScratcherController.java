/*
 * Decides and delivers the outcome of spending one scratcher item. determineAwards loads the store
 * commodities purchasable with scratchers and stores three results in fields: the award (null for
 * a loser), one teaser and the remaining backfill. The delegate learns of the result through
 * onAwardDetermined or onInventoryError. getScratcherContents and redeem both read those fields,
 * so they only give meaningful results after determineAwards has reported back. redeem spends the
 * scratcher and, for a winner, grants the award through a purchase. The static helpers count owned
 * scratchers and show a dialog for buying more.
 */
package com.renvifen.core.scratchers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.internal.util.Predicate;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.incentivized.IncentiveCongratsView;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasingPredicates;
import com.renvifen.core.purchasing.StoreCommodityComparator;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.scratchers.interfaces.ScratcherDelegate;
import com.renvifen.core.store.views.RowView;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class ScratcherController {

    private final static String TAG = ScratcherController.class.getCanonicalName();

    private Activity activity;
    private InventoryLineItem scratcherToSpend;
    private ScratcherDelegate scratcherDelegate;

    private StoreCommodity award;
    private StoreCommodity teaserAward;
    private List<StoreCommodity> backfillAwards;

    /**
     * Copies of the award placed on a winning card; teaser and backfill items get one fewer each,
     * so only the award is added this many times.
     */
    private int winningQuantity = 3;
    private int totalQuantity = 6;

    /**
     * The category is checked after the fields are set; a line item from any other category throws
     * IllegalArgumentException.
     */
    public ScratcherController(Activity activity, InventoryLineItem scratcherToSpend, ScratcherDelegate scratcherDelegate) {
        this.activity = activity;
        this.scratcherToSpend = scratcherToSpend;
        this.scratcherDelegate = scratcherDelegate;
        if (!CommodityCategoryKey.Scratchers.equals(scratcherToSpend.getCategoryKey()))
            throw new IllegalArgumentException("ScratcherController must be initialized with a scratcher item; got category " + scratcherToSpend.getCategoryKey());
    }

    /**
     * Sums quantities over every scratcher line item, so entries of 2 and 3 give 5; an empty
     * category gives 0.
     */
    public static int getScratcherCount() {
        int count = 0;
        List<InventoryLineItem> scratchers = InventoryManager.getLineItemsForCategory(CommodityCategoryKey.Scratchers);
        for (InventoryLineItem scratcher : scratchers)
            count += scratcher.getQuantity();
        return count;
    }

    /**
     * Determine the awards. Calls {@link com.renvifen.core.scratchers.interfaces.ScratcherDelegate#onInventoryError()}
     * if no commodities could be loaded. Otherwise calls
     * {@link com.renvifen.core.scratchers.interfaces.ScratcherDelegate#onAwardDetermined}
     * with the award, which is null if the scratcher is not a winner.
     */
    public void determineAwards() {
        // Runs either later from fetch or synchronously at the end of this method, so the award
        // fields are set only once this listener has run.
        StoreListener onLoadListener = new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> storeCommodities) {

                // A null list means loading failed; the delegate is told and award, teaser and
                // backfill keep their previous values.
                if (storeCommodities == null) {
                    scratcherDelegate.onInventoryError();
                    return;
                }

                // The award is the first commodity denominated in this scratcher's own commodity
                // key that also credits something useful; if nothing matches, the scratcher is a
                // loser and award stays null.
                award = FP.find(FP.conjunctionPredicate(
                        new Predicate<StoreCommodity>() {
                    @Override
                    public boolean apply(StoreCommodity storeCommodity) {
                        return scratcherToSpend.getCommodityKey().equals(storeCommodity.getDenominationCommodityKey());
                    }
                },
                        PurchasingPredicates.CREDITS_SOMETHING_USEFUL
                ), storeCommodities);

                // Removed from the loaded list, which is modified in place, so it cannot also be
                // picked as teaser or backfill.
                if (award != null)
                    storeCommodities.remove(award);

                Timber.d("Will be awarding %s for scratcher %s", award, scratcherToSpend);

                // Backfill drops every commodity whose quantity equals the award's; with no award,
                // all remaining commodities qualify. Example: an award of 10 with others of 5, 10
                // and 20 leaves a backfill of 5 and 20.
                List<StoreCommodity> backfillAwards = FP.filter(new Predicate<StoreCommodity>() {
                    @Override public boolean apply(StoreCommodity storeCommodity) {
                        return award == null || storeCommodity.getQuantity() != award.getQuantity();
                    }
                }, storeCommodities);

                if (!backfillAwards.isEmpty()) {
                    // The teaser is one backfill entry chosen at random and removed, so it is not
                    // repeated in the backfill; with a single candidate, the backfill ends up
                    // empty.
                    Collections.sort(backfillAwards, StoreCommodityComparator.QUANTITY_COMPARATOR);
                    teaserAward = backfillAwards.remove(new Random().nextInt(backfillAwards.size()));
                }

                // Assigned through the outer reference because the local list of the same name
                // shadows the field.
                ScratcherController.this.backfillAwards = backfillAwards;

                scratcherDelegate.onAwardDetermined(award);
            }
        };

        CommodityFetcher commodityFetcher = new CommodityFetcher().
                withPurchasableWith(CommodityCategoryKey.Scratchers).
                withListener(onLoadListener);
        // With no earlier store fetch, the commodities arrive later through the listener;
        // otherwise the result of get() is handed over at once, so onAwardDetermined may run
        // before this method returns.
        if (StoreHelper.getLastFetched() == null)
            commodityFetcher.fetch();
        else
            onLoadListener.onCommoditiesLoaded(commodityFetcher.get());
    }

    /**
     * Build a list of the contents of the scratcher. This includes {@code winningQuantity} winning items if there is
     * an award, up to {@code winningQuantity - 1} teaser items and shuffled backfill award items.
     * @return List of at most {@code totalQuantity} StoreCommodity items that populate the scratcher.
     */
    public List<StoreCommodity> getScratcherContents() {
        // Cells are appended as award, teaser, then backfill, and count stops the list at
        // totalQuantity. Called before awards are determined, it returns an empty list.
        List<StoreCommodity> scratcherItems = new ArrayList<StoreCommodity>(totalQuantity);
        int count = 0;

        if (award != null) {
            for (int x = 0; x < winningQuantity; ++x) {
                scratcherItems.add(award);
                ++count;
            }
        }

        if (teaserAward != null) {
            // Teaser copies stop at winningQuantity - 1 or when the card is full.
            for (int x = 0; x < winningQuantity - 1 && count < totalQuantity; ++x) {
                scratcherItems.add(teaserAward);
                ++count;
            }
        }

        if (backfillAwards != null) {

            // Each backfill commodity is repeated winningQuantity - 1 times and the pool is
            // shuffled. Example with award A, teaser T and backfill B, C, D: A, A, A, T, T, then
            // the first entry of the shuffled pool B, B, C, C, D, D, giving six cells. With no
            // award and only T and B: T, T, B, B.
            List<StoreCommodity> backfillSet = new ArrayList<StoreCommodity>((winningQuantity - 1) * backfillAwards.size());
            for (StoreCommodity backfill : backfillAwards) {
                for (int x = 0; x < winningQuantity - 1; ++x)
                    backfillSet.add(backfill);
            }
            Collections.shuffle(backfillSet);

            for (StoreCommodity backfill : backfillSet) {
                if (count < totalQuantity) {
                    scratcherItems.add(backfill);
                    ++count;
                } else
                    break;
            }
        }

        return scratcherItems;
    }

    /**
     * Redeem the scratcher. A non-winning scratcher is spent through the inventory manager. For a winner the scratcher
     * is removed locally and the award is granted through a {@link CyderoPurchasingManager}; on error the scratcher
     * is added back. Must be called after awards are determined.
     */
    public void redeem() {
        // A loser is spent by requesting a credit of quantity -1 for its key, and the delegate
        // then gets onRedeemInitiated and onRedeemSuccess with null straight away, without waiting
        // on that request.
        if (award == null)
        {
            // Handle the loser
            InventoryLineItem lostScratcher = new InventoryLineItem();
            lostScratcher.setCommodityKey(scratcherToSpend.getCommodityKey());
            lostScratcher.setQuantity(-1);
            InventoryManager.requestCredit("Spending a non-winning scratcher", lostScratcher);
            scratcherDelegate.onRedeemInitiated(null);
            scratcherDelegate.onRedeemSuccess(null);
        }
        else
        {
            // Handle the winner
            InventoryLineItem lineItem = new InventoryLineItem();
            lineItem.setCommodityKey(scratcherToSpend.getCommodityKey());
            lineItem.setQuantity(1);

            // The scratcher is subtracted locally before the purchase so the count drops at once.
            // onError and onCancel add it back.
            InventoryManager.subtract(lineItem);

            // onRedeemInitiated receives a one-element list holding the award, before the purchase
            // starts.
            CyderoPurchasingManager purchasingManager = new CyderoPurchasingManager();
            List<StoreCommodity> awards = new ArrayList<StoreCommodity>();
            awards.add(award);

            scratcherDelegate.onRedeemInitiated(awards);
            // Success forwards the credited commodities to the delegate unchanged; on cancel and
            // error, the delegate hears of the failure before the scratcher is restored.
            purchasingManager.purchase(activity, award, new GenericPurchasingListener() {
                @Override
                public void onSuccess(List<StoreCommodity> storeCommodities) {
                    scratcherDelegate.onRedeemSuccess(storeCommodities);
                }

                @Override
                public void onCancel() {
                    scratcherDelegate.onRedeemFailure();

                    InventoryLineItem lineItem = new InventoryLineItem();
                    lineItem.setCommodityKey(scratcherToSpend.getCommodityKey());
                    lineItem.setQuantity(1);

                    InventoryManager.add(lineItem);
                }

                @Override
                public void onError() {
                    scratcherDelegate.onRedeemFailure();

                    // Re-credit the lost scratcher
                    InventoryLineItem lineItem = new InventoryLineItem();
                    lineItem.setCommodityKey(scratcherToSpend.getCommodityKey());
                    lineItem.setQuantity(1);

                    InventoryManager.add(lineItem);
                }

                @Override
                public void onPurchasingSupported(boolean isSupported) {
                }
            });

        }
    }

    /**
     * Loads commodities for the unknown-key scratcher that are purchasable with in-app currency
     * and lists them in a dialog; tapping a row purchases it through the given manager. The dialog
     * is built, shown and logged to analytics only once loading completes.
     */
    public static void showScratcherPurchaseDialog(final Activity activity, final GenericPurchasingManager manager) {
        new CommodityFetcher()
                .withCommodityKeys(CommodityKey.UnknownScratcher)
                .withPurchasableWith(CommodityCategoryKey.IAPCurrency)
                .withListener(new StoreListener() {
                        @Override
                        public void onCommoditiesLoaded(List<StoreCommodity> storeCommodities) {
                            ThreePartPopupDialogBuilder dialog = new ListBodyDialogBuilder<StoreCommodity>(activity)
                                    .withList(storeCommodities)
                                    .withProvider(new RowView.RowViewProvider())
                                    .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity item) {
                                            manager.purchase(activity, item);
                                        }
                                    }).withDefaultHeader(Application.getContext().getString(R.string.dialog_scratcher_purchase_title));
                            dialog.setFooterView(getFooterView(dialog));
                            dialog.show();
                            Application.getAnalytics().log(new DiceEvents.StoreShown(Enums.IapContext.SCRATCHERS));
                        }
                    }).fetch();

    }

    /**
     * Inflates a footer whose button starts an incentivized video for a scratcher.
     */
    private static View getFooterView(final ThreePartPopupDialogBuilder dialog) {
        Context context = dialog.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.getmorescratchers_footer, null);

        final Button button = (Button) v.findViewById(R.id.scratchIncentivizedButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the purchase dialog before starting the incentivized flow tagged for
                // scratchers.
                dialog.getInterface().dismiss();
                new IncentiveCongratsDialog().onIncentivized(IncentiveCongratsDialog.TAG_SCRATCHER);
            }
        });

        // The button is hidden when the cap manager says no incentivized video can be shown; its
        // text is still set below.
        if (!IncentivizedVideoCapManager.canShowIncentivized(false))
            button.setVisibility(View.GONE);

        String normal = Res.getString(R.string.dialog_incentivized_video_button_scratcher);
        String replacement = Res.getString(R.string.dialog_incentivized_scratcher_replaced_tag);
        // The label combines the normal text, the replacement tag and the scratcher icon, sized to
        // the button's line height.
        button.setText(IncentiveCongratsView.getButtonIncentivizedText(normal, replacement, button.getLineHeight(), R.drawable.incent_icon_scratchers_dark));

        return v;
    }


}
