/*
 * Replaces the default store fetcher with the diamond store fetcher plus a post-processing step.
 * That step links each DiamondDice commodity to the cheapest one as its discount reference and
 * leaves the returned list and its order as fetched.
 */
package com.cydero.game;

import com.android.internal.util.Predicate;
import com.cydero.functional.Endomorphism;
import com.cydero.functional.FP;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.DefaultCommodityParser;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiamondStoreCommodityParser extends DefaultCommodityParser {

    @Override
    public CommodityFetcher getDefaultStoreFetcher() {
            return super.getDiamondStoreFetcher().withPostProcess(new Endomorphism<List<StoreCommodity>>() {
                @Override
                public List<StoreCommodity> evaluate(List<StoreCommodity> all) {
                    List<StoreCommodity> diamonds = FP.filter(new Predicate<StoreCommodity>() {
                        @Override
                        public boolean apply(StoreCommodity storeCommodity) {
                            return CommodityKey.DiamondDice.equals(storeCommodity.getCommodityKey());
                        }
                    }, all);
                    // Sorts ascending by price, so index 0 is the cheapest; for example, prices
                    // 499 and 199 sort as 199, 499, and both items get the 199 item as their
                    // reference.
                    Collections.sort(diamonds, new Comparator<StoreCommodity>() {
                        @Override
                        public int compare(StoreCommodity lhs, StoreCommodity rhs) {
                            return (int) (lhs.getPrice() - rhs.getPrice());
                        }
                    });
                    // Guards get(0) when no DiamondDice commodity was fetched.
                    if (!diamonds.isEmpty()){
                        for (StoreCommodity  diamond: diamonds) {
                            diamond.setDiscountReference(diamonds.get(0));
                        }
                    }
                    // Returns the full list rather than the filtered one, so the other commodities
                    // still reach the store.
                    return all;
                }
            });
    }
}
