/*
 * Supplies the store's default presentation rules for StoreCommodity objects, with behaviour
 * chosen mostly by commodity category. preProcessCommodity collapses a Scratchers bundle into one
 * commodity with a summed quantity. getQuantityText builds a bundle's title and subtitle by
 * calling getNonBundleQuantityText on individual credits, which attaches a category icon span.
 * getDrawable picks a category image through three private helpers and hands it to the listener
 * before returning. The class keeps no per-instance state, so each method depends only on its
 * arguments and the static resource, content and settings lookups it calls.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.inventory.InlineIconContent;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.views.StoreCommodityView;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class DefaultCommodityParser implements StoreCommodityParser {
	private static final String TAG = DefaultCommodityParser.class.getCanonicalName();

	@Override
	public StoreCommodity preProcessCommodity(StoreCommodity commodity) {
        // Sum quantities on bundled Scratchers and keep only the first credit
        if (commodity.isBundle() && commodity.getCommodityCategoryKey().equals(CommodityCategoryKey.Scratchers)) {
            // Starts as the input so the variable is assigned on every path; the clone replaces it
            // before anything is changed.
            StoreCommodity commodityClone = commodity;
            try {
                // Quantity and credits are set on the object clone returns, not on the input.
                commodityClone = commodity.clone();
                // Example: credits of 3 and 5 scratchers give a quantity of 8.
                int newQuantity = 0;
                for (StoreCommodity credit : commodity.getCredits()) {
                    newQuantity += credit.getQuantity();
                }
                commodityClone.setQuantity(newQuantity);
                List<StoreCommodity> newCredits = new ArrayList<StoreCommodity>();
                // Keeps only the first credit; a bundle with no credits throws
                // IndexOutOfBoundsException here.
                newCredits.add(commodity.getCredits().get(0));
                commodityClone.setCredits(newCredits);
            } catch (CloneNotSupportedException e) {
                // CloneNotSupportedException is checked, so it is rethrown unchecked rather than
                // declared.
                throw new RuntimeException (e);
            }
            return commodityClone;
        } else {
            return commodity;
        }
	}

	@Override
	public int getRowLayout(StoreCommodity commodity) {
		// Scratchers rows use the layout without an image; every other category uses the standard
		// row.
		return commodity.getCommodityCategoryKey().equals(CommodityCategoryKey.Scratchers) ? R.layout.fragment_store_commodity_row_no_image : R.layout.fragment_store_commodity_row;
	}

	@Override
	public TitleSubtitle getQuantityText(final StoreCommodity commodity) {
		if (commodity.isBundle()) {

			final List<StoreCommodity> credits = commodity.getCredits();
            final List<StoreCommodity> creditsWithoutAds = new ArrayList<>();
            // remove ads from list of credits; also tell us if we've removed any ads
            boolean hasRemovedAds = false;
            // Ads are filtered into creditsWithoutAds, but the switch below still counts the
            // unfiltered list.
            for (int i = 0; i < credits.size(); ++i) {
                if (!credits.get(i).getCommodityCategoryKey().equals(CommodityCategoryKey.Advertisements)) {
                    creditsWithoutAds.add(credits.get(i));
                } else {
                    hasRemovedAds = true;
                }
            }

            // Every switch branch, default included, assigns this before the return.
            TitleSubtitle bundleTitleSubtitle;

            // Branches on the unfiltered count, ads included. Example: [BonusRolls,
            // Advertisements, DiamondDice, Scratchers] hits case 4 with three non-ad credits left,
            // so the ad is dropped and only those three are shown.
            switch (credits.size()) {
            case 4:
                final TitleSubtitle subTitleSubtitle;
                final StoreCommodity firstCredit;
                // Four credits with at least one ad leave at most three non-ads, so this branch
                // runs only with exactly one ad; otherwise all four credits, ads included, are
                // shown with the last two nested in the subtitle.
                if (hasRemovedAds && creditsWithoutAds.size() > 2) {
                    // don't show ads unless there are less than 3 other credits
                    firstCredit = creditsWithoutAds.get(0);
                    subTitleSubtitle = new TitleSubtitle(
                            getNonBundleQuantityText(creditsWithoutAds.get(1), true).prependToTitle("+"),
                            getNonBundleQuantityText(creditsWithoutAds.get(2), false).prependToTitle("+")
                    );
                } else {
                    firstCredit = credits.get(0);
                    subTitleSubtitle = new TitleSubtitle(
                            getNonBundleQuantityText(credits.get(1), true).prependToTitle("+"),
                            new TitleSubtitle(
                                    getNonBundleQuantityText(credits.get(2), false).prependToTitle("+"),
                                    getNonBundleQuantityText(credits.get(3), true).prependToTitle("+")
                            ).getText(TitleSubtitle.CAROT_BREAK)
                    );
                }
                // The first credit becomes the title with its icon enabled, and the subtitle joins
                // the remaining texts with CAROT_BREAK.
                bundleTitleSubtitle = new TitleSubtitle(
                        getNonBundleQuantityText(firstCredit, true),
                        subTitleSubtitle.getText(TitleSubtitle.CAROT_BREAK)
                );
                break;
            case 3:
                // Runs only with exactly one ad among three credits; two or three ads leave one or
                // zero other credits, and then all three originals are shown.
                if (hasRemovedAds && creditsWithoutAds.size() > 1) {
                    // don't show ads unless there are less than 2 other credits
                    bundleTitleSubtitle = new TitleSubtitle(
                            getNonBundleQuantityText(creditsWithoutAds.get(0), true),
                            getNonBundleQuantityText(creditsWithoutAds.get(1), false).prependToTitle("+")
                    );
                } else {
                    bundleTitleSubtitle = new TitleSubtitle(
                            getNonBundleQuantityText(credits.get(0), true),
                            new TitleSubtitle(
                                    getNonBundleQuantityText(credits.get(1), true).prependToTitle("+"),
                                    getNonBundleQuantityText(credits.get(2), false).prependToTitle("+")
                            ).getText(TitleSubtitle.CAROT_BREAK)
                    );
                }
                break;
            // Two credits are shown as they are, even when one is an ad.
            case 2:
                bundleTitleSubtitle = new TitleSubtitle(
                        getNonBundleQuantityText(credits.get(0), true),
                        getNonBundleQuantityText(credits.get(1), false).prependToTitle("+")
                );
                break;
            // Reached for one credit or five or more: only the first credit is named and the
            // subtitle is the configurable bonus-multiple string. An empty credit list throws
            // here.
            default:
                bundleTitleSubtitle = new TitleSubtitle(
                        getNonBundleQuantityText(commodity.getCredits().get(0), true),
                        Settings.getMutableString(R.string.store_commodity_bonus_multiple));

			}

			return bundleTitleSubtitle;
		} else {
			// Non-bundles pass showBundleIcon as false, so a standalone Scratchers commodity gets
			// no icon span.
			return getNonBundleQuantityText(commodity, false);
		}
	}

    /**
     * showBundleIcon is read only by the Scratchers branch; every other category decides its icon
     * by category alone. Branches are tested in order, so the first match wins.
     */
    private TitleSubtitle getNonBundleQuantityText(StoreCommodity commodity, boolean showBundleIcon) {

        /**
         * Compose a TitleSubtitle object from the commodity's quantity text and its category.
         */
        CommodityCategoryKey categoryKey = commodity.getCommodityCategoryKey();
        TitleSubtitle titleSubtitle;

        if (categoryKey.equals(CommodityCategoryKey.BonusRolls) || categoryKey.equals(CommodityCategoryKey.Coins)) {
            // Coins share the BonusRolls key's title text and bonus-roll icon rather than using
            // their own commodity key.
            titleSubtitle = CommodityKey.BonusRolls.getTitle(commodity.getQuantity());
            titleSubtitle.applySpan(null, new ImageSpan(Application.getContext(), R.drawable.icon_bonus_roll_primary));
        } else if (categoryKey.equals(CommodityCategoryKey.DiamondDice)) {
            titleSubtitle = CommodityKey.DiamondDice.getTitle(commodity.getQuantity());
            titleSubtitle.applySpan(null, new ImageSpan(Application.getContext(), R.drawable.icon_diamond_primary));
        } else if (categoryKey.equals(CommodityCategoryKey.Redeemables) || categoryKey.equals(CommodityCategoryKey.VanityDice)) {
            titleSubtitle = commodity.getCommodityKey().getTitle(commodity.getQuantity());
            titleSubtitle.applySpan(null, new ImageSpan(Application.getContext(), R.drawable.icon_vanity_dice_primary));
        } else if (categoryKey.equals(CommodityCategoryKey.VanityFrames)) {
            titleSubtitle = commodity.getCommodityKey().getTitle(commodity.getQuantity());
            titleSubtitle.applySpan(null, new ImageSpan(Application.getContext(), R.drawable.icon_vanity_frame_inline));
        } else if (categoryKey.equals(CommodityCategoryKey.Scratchers)) {
            titleSubtitle = commodity.getCommodityKey().getTitle(commodity.getQuantity());
            if (showBundleIcon) {
                titleSubtitle.applySpan(null, new ImageSpan(Application.getContext(), R.drawable.icon_scratchers_primary));
            }
        } else if (categoryKey.equals(CommodityCategoryKey.EventCurrency) || commodity.getCommodityKey().equals(CommodityKey.EventCurrency)) {
            titleSubtitle = commodity.getCommodityKey().getTitle(commodity.getQuantity());
            // The icon is optional: without InlineIcons content for this key, or if no drawable is
            // produced, the text is returned without a span.
            if (Content.hasContent(ContentType.InlineIcons, commodity.getCommodityKey().getKey())) {
            final Drawable drawable = new InlineIconContent(Content.getContent(ContentType.InlineIcons, commodity.getCommodityKey().getKey())).getDrawable(0, true);
            if (drawable != null) {
                // An ImageSpan built from a bare Drawable sizes itself from the drawable's bounds,
                // so they are set to the intrinsic size before the span is made.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // SRC_IN keeps the icon's shape but paints it in the theme's primary dark text
                // colour.
                drawable.setColorFilter(new PorterDuffColorFilter(Res.getColor(R.color.theme_text_primary_dark), PorterDuff.Mode.SRC_IN));
                titleSubtitle.applySpan(null, new ImageSpan(drawable));
                }
            }
        } else {
            // default case: the plain quantity text without an icon
            titleSubtitle = commodity.getCommodityKey().getTitle(commodity.getQuantity());
        }

        return titleSubtitle;
    }

	@Override
	public boolean getDrawable(StoreCommodity commodity, final StoreCommodity.CommodityImageListener commodityImageListener) {
		Drawable drawable;
		final CommodityCategoryKey categoryKey = commodity.getCommodityCategoryKey();

        boolean hasDrawable = true;
		if (categoryKey.equals(CommodityCategoryKey.BonusRolls) || categoryKey.equals(CommodityCategoryKey.Coins)) {
            drawable = getCurrencyDrawable(commodity);
		} else if (categoryKey.equals(CommodityCategoryKey.Advertisements) || categoryKey.equals(CommodityCategoryKey.TournamentEntries)) {
            drawable = getSubscriptionDrawable(commodity);
        } else if (categoryKey.equals(CommodityCategoryKey.Scratchers)) {
            drawable = getScratcherDrawable(commodity);
		} else if (categoryKey.equals(CommodityCategoryKey.DiamondDice)) {
            drawable = getCurrencyDrawable(commodity);
		} else {
			// Unmatched categories report false but still receive an empty ShapeDrawable through
			// the listener.
			hasDrawable = false;
            drawable = new ShapeDrawable();
		}

        // The listener is called synchronously on every path, before the caller sees the return
        // value.
        commodityImageListener.onDrawableLoaded(drawable);
        return hasDrawable;
	}

    private Drawable getScratcherDrawable(StoreCommodity commodity) {
        int quantity = commodity.getQuantity();
        int drawableId;
        // Quantity bands: below 4 small, 4 to 6 medium, 7 and above large; for example 5 gives
        // medium.
        if (quantity < 4) {
            drawableId = R.drawable.iap_icon_scratcher_small;
        } else if (quantity < 7) {
            drawableId = R.drawable.iap_icon_scratcher_medium;
        } else {
            drawableId = R.drawable.iap_icon_scratcher_large;
        }

        return Res.getDrawable(drawableId);
    }

    private Drawable getSubscriptionDrawable(StoreCommodity commodity) {
        int drawableId;
        // A zero length or an INVENTORY item type counts as permanent; otherwise 30 days or more
        // is monthly and anything shorter, such as 7, is weekly.
        if (commodity.getSubscriptionLengthDays() == 0 || commodity.getItemType() == Enums.CommodityItemType.INVENTORY) {
            drawableId = R.drawable.iap_icon_forever;
        } else if (commodity.getSubscriptionLengthDays() >= 30) {
            drawableId = R.drawable.iap_icon_month;
        } else {
            drawableId = R.drawable.iap_icon_week;
        }

        return Res.getDrawable(drawableId);
    }

    private Drawable getCurrencyDrawable(StoreCommodity commodity) {
        Drawable drawable;
        String localImageName = commodity.getLocalImageName();
        // Tries the commodity's named local image first; a null name, or a lookup that throws
        // Resources.NotFoundException, falls back to iap_v1_icon_00.
        if (localImageName != null) {
            try {
                drawable = Res.getDrawable(localImageName);
            } catch (Resources.NotFoundException e) {
                drawable = Res.getDrawable(R.drawable.iap_v1_icon_00);
            }
        } else {
            drawable = Res.getDrawable(R.drawable.iap_v1_icon_00);
        }
        return drawable;
    }

	@Override
	public Runnable getUnpurchaseableAction(StoreCommodity commodity, final BaseFragment fragment, final StoreCommodity.CommodityRunnableListener runnableListener) {
		// The commodity, fragment and listener are not used; every call yields a runnable that
		// only shows a short toast.
		return new Runnable() {
			@Override
			public void run() {
				SafeToast.show(R.string.flow_purchasing_not_available, Toast.LENGTH_SHORT);
			}
		};
	}

	@Override
	public String getPurchaseButtonText(StoreCommodity commodity) {
		// The button label is the price text unchanged.
		return commodity.getPriceText();
	}

	@Override
	public StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity commodity) {
		// Every commodity gets the DEFAULT button state.
		return StoreCommodityView.PurchaseButtonState.DEFAULT;
	}

	@Override
	public View.OnClickListener getPreviewButtonAction(final StoreCommodity commodity, final Activity activity) {
        // Calling equals on the constant means a null category simply yields no preview action.
        if (CommodityCategoryKey.Scratchers.equals(commodity.getCommodityCategoryKey())) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the activity passed in to be a BaseActivity; any other type throws
                    // ClassCastException when the button is clicked.
                    Scratchers.getAndShow((BaseActivity)activity, ((BaseActivity)activity).getPurchasingManager(), "Store", true, null);
                }
            };
        } else {
            // Null signals that non-Scratchers commodities have no preview action.
            return null;
        }
	}

	@Override
	public boolean isDisplayable(StoreCommodity commodity) {
		// No commodity is filtered out at this level.
		return true;
	}

	@Override
	public CommodityFetcher getDefaultStoreFetcher() {
		// The default store lists BonusRolls priced in Dollar, limited to in-store price
		// categories and to displayable items.
		return new CommodityFetcher()
				.withDenominations(CommodityKey.Dollar)
				.withCommodityKeys(CommodityKey.BonusRolls)
				.withPriceCategories(CommodityFetcher.getInStorePriceCategories())
				.withDisplayable();
	}

	/**
	 * Displayable, Dollar-priced DiamondDice in the in-store price categories.
	 */
	public CommodityFetcher getDiamondStoreFetcher() {
		// Differs from getDefaultStoreFetcher only in the commodity key; it is not an interface
		// override, so callers need this concrete type.
		return new CommodityFetcher()
				.withDenominations(CommodityKey.Dollar)
				.withCommodityKeys(CommodityKey.DiamondDice)
				.withPriceCategories(CommodityFetcher.getInStorePriceCategories())
				.withDisplayable();
	}
}
