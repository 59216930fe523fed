/*
 * Filters the store's commodity list and hands the result back either immediately through get()
 * or, after an asynchronous load started by fetch(), through the StoreListener set with
 * withListener. Each with* call appends one predicate, and a commodity is kept only if all of them
 * pass. The kept list then goes through one post-process step, which is the identity unless
 * withPostProcess sets one. disjoin ORs several fetchers' combined predicates into a new fetcher,
 * so the same pipeline can express "matches any of these filter sets".
 */
package com.renvifen.core.purchasing;

import com.android.internal.util.Predicate;
import com.cydero.functional.Endomorphism;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CommodityFetcher {
    private static final String TAG = CommodityFetcher.class.getCanonicalName();

    /**
     * Every predicate here must hold for a commodity to be kept, so two calls on the same
     * attribute intersect: withSkus("a","b") followed by withSkus("b") keeps only sku b.
     */
    private List<Predicate<StoreCommodity>> predicates = new ArrayList<Predicate<StoreCommodity>>();
    /**
     * Runs on the list left after filtering; it starts as the identity, so results pass through
     * unchanged until withPostProcess replaces it.
     */
    private Endomorphism<List<StoreCommodity>> endomorphism = FP.IDENTITY_FUNCTION;
    /**
     * While null, asynchronously loaded results are still filtered but are then dropped.
     */
    private StoreListener listener;

    /**
     * Passed to StoreHelper by fetch(). It reads predicates and endomorphism when the callback
     * fires, so filters or a post-process added after fetch() but before the load completes still
     * apply.
     */
    private StoreListener fetcherListener = new StoreListener() {
        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
            final List<StoreCommodity> list = endomorphism.evaluate(applyPredicates(commodityList));

            if (listener != null) {
                listener.onCommoditiesLoaded(list);
            }
        }
    };

    public CommodityFetcher() {
    }

    /**
     * Used by disjoin to seed a fetcher with one combined predicate; later with* calls still AND
     * onto it.
     */
    public CommodityFetcher(Predicate<StoreCommodity> predicate) {
        predicates.add(predicate);
    }

    public CommodityFetcher withListener(StoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Results arrive through fetcherListener and then the caller's listener, not as a return
     * value.
     */
    public void fetch() {
        StoreHelper.fetchStoreCommodities(fetcherListener, true);
    }

    /**
     * Synchronous counterpart of fetch(): it filters and post-processes whatever StoreHelper
     * currently holds, in the same order as the async path.
     */
    public List<StoreCommodity> get() {
        return endomorphism.evaluate(applyPredicates(StoreHelper.getCommodities()));
    }

    public CommodityFetcher withCommodityKeys(CommodityKey... commodityKeys) {
        StoreCommodityProjection<CommodityKey> commodityKeyStoreCommodityProjection = new StoreCommodityProjection<CommodityKey>() {
            @Override
            public CommodityKey imageForStoreCommodity(StoreCommodity storeCommodity) {
                return storeCommodity.getCommodityKey();
            }
        };

        addProjectionInCollectionPredicate(commodityKeyStoreCommodityProjection, commodityKeys);

        return this;
    }

    public CommodityFetcher withDenominations(CommodityKey... commodityKeys) {
        StoreCommodityProjection<CommodityKey> denominationStoreCommodityProjection = new StoreCommodityProjection<CommodityKey>() {
            @Override
            public CommodityKey imageForStoreCommodity(StoreCommodity storeCommodity) {
                return storeCommodity.getDenominationCommodityKey();
            }
        };

        addProjectionInCollectionPredicate(denominationStoreCommodityProjection, commodityKeys);

        return this;
    }

    public CommodityFetcher withSkus(String... skus) {
        StoreCommodityProjection<String> skuStoreCommodityProjection = new StoreCommodityProjection<String>() {
            @Override
            public String imageForStoreCommodity(StoreCommodity storeCommodity) {
                return storeCommodity.getSku();
            }
        };

        addProjectionInCollectionPredicate(skuStoreCommodityProjection, skus);

        return this;
    }

    public CommodityFetcher withPriceCategories(Integer... priceCategories) {
        StoreCommodityProjection<Integer> priceCategoryStoreCommodityProjection = new StoreCommodityProjection<Integer>() {
            @Override
            public Integer imageForStoreCommodity(StoreCommodity storeCommodity) {
                return storeCommodity.getPriceCategory();
            }
        };

        addProjectionInCollectionPredicate(priceCategoryStoreCommodityProjection, priceCategories);

        return this;
    }

    /**
     * Replaces any earlier post-process instead of composing with it, so only the last call takes
     * effect.
     */
    public CommodityFetcher withPostProcess(Endomorphism<List<StoreCommodity>> endomorphism) {
        this.endomorphism = endomorphism;

        return this;
    }

    private List<StoreCommodity> applyPredicates(List<StoreCommodity> commodities) {
        Predicate<StoreCommodity> predicate = getConjunctionPredicate();

        return FP.filter(predicate, commodities);
    }

    /**
     * Public so that disjoin can read another fetcher's filters as a single predicate.
     */
    public Predicate<StoreCommodity> getConjunctionPredicate() {
        return FP.conjunctionPredicate(predicates);
    }

    public CommodityFetcher withDisplayable() {
        Predicate<StoreCommodity> displayablePredicate = new Predicate<StoreCommodity>() {
            // The parser is looked up once, when withDisplayable builds this predicate, not again
            // for each commodity tested.
            StoreCommodityParser parser = Application.getInstance().getStoreCommodityParser();

            @Override
            public boolean apply(StoreCommodity storeCommodity) {
                return parser.isDisplayable(storeCommodity);
            }
        };
        predicates.add(displayablePredicate);
        return this;
    }

    public CommodityFetcher withCommodityCategoryKeys(CommodityCategoryKey... commodityCategoryKeys) {
        StoreCommodityProjection<CommodityCategoryKey> categoryKeyStoreCommodityProjection = new StoreCommodityProjection<CommodityCategoryKey>() {
            @Override
            public CommodityCategoryKey imageForStoreCommodity(StoreCommodity storeCommodity) {
                return storeCommodity.getCommodityCategoryKey();
            }
        };

        addProjectionInCollectionPredicate(categoryKeyStoreCommodityProjection, commodityCategoryKeys);

        return this;
    }

    /**
     * Unlike withCommodityCategoryKeys, this matches the category of the commodity's denomination
     * rather than the commodity's own category.
     */
    public CommodityFetcher withPurchasableWith(CommodityCategoryKey... commodityCategoryKeys) {
        StoreCommodityProjection<CommodityCategoryKey> commodityCategoryKeyStoreCommodityProjection = new StoreCommodityProjection<CommodityCategoryKey>() {
            @Override
            public CommodityCategoryKey imageForStoreCommodity(StoreCommodity storeCommodity) {
                return storeCommodity.getDenominationCommodityCategoryKey();
            }
        };

        addProjectionInCollectionPredicate(commodityCategoryKeyStoreCommodityProjection, commodityCategoryKeys);

        return this;
    }

    /**
     * Falls back to an empty array when the setting is absent, so callers never receive null.
     */
    public static Integer[] getInStorePriceCategories() {
        Integer[] priceCategories;
        priceCategories = Settings.getMutableObject(R.string.in_store_price_categories, Integer[].class);
        if (priceCategories == null) {
            priceCategories = new Integer[0];
        }
        return priceCategories;
    }

    /**
     * Shared by every attribute filter. The projection picks one value from a commodity, and the
     * commodity passes when that value is among items. Arrays.asList wraps the varargs array
     * without copying it.
     */
    private <T> void addProjectionInCollectionPredicate(final StoreCommodityProjection<T> projection, final T... items) {
        Collection<T> valueCollection = Arrays.asList(items);
        final Predicate<T> isInCollectionPredicate = FP.isInCollectionPredicate(valueCollection);
        Predicate<StoreCommodity> predicate = new Predicate<StoreCommodity>() {
            @Override
            public boolean apply(StoreCommodity storeCommodity) {
                T value = projection.imageForStoreCommodity(storeCommodity);
                return isInCollectionPredicate.apply(value);
            }
        };

        predicates.add(predicate);
    }

    /**
     * Each input fetcher's AND of filters becomes one branch of an OR, so a commodity passes if
     * any input fetcher would keep it. The inputs' listeners and post-processes are not carried
     * over to the new fetcher.
     */
    public static CommodityFetcher disjoin(CommodityFetcher... fetchers) {
        Function<CommodityFetcher, Predicate<StoreCommodity>> function = new Function<CommodityFetcher, Predicate<StoreCommodity>>() {
            @Override
            public Predicate<StoreCommodity> evaluate(CommodityFetcher fetcher) {
                return fetcher.getConjunctionPredicate();
            }
        };

        return new CommodityFetcher(FP.disjunctionPredicate(FP.map(function, Arrays.asList(fetchers))));
    }

    /**
     * Maps a commodity to the single attribute that an attribute filter tests.
     */
    private interface StoreCommodityProjection<T> {
        T imageForStoreCommodity(StoreCommodity storeCommodity);
    }
}
