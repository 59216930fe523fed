/*
 * Extends the parent's default store fetcher: CommodityFetcher.disjoin joins it with a second
 * fetcher for displayable, dollar-priced scratcher commodities in the in-store price categories. A
 * post-process step then picks out the bonus-roll commodities in the fetched list, sorts them by
 * price and points each one's discount reference at the cheapest.
 */
package com.cydero.game;

import com.android.internal.util.Predicate;
import com.cydero.functional.Endomorphism;
import com.cydero.functional.FP;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.DefaultCommodityParser;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiceStoreCommodityParser extends DefaultCommodityParser {
    @Override
    public CommodityFetcher getDefaultStoreFetcher() {
        return CommodityFetcher.disjoin(super.getDefaultStoreFetcher(),
                //For scratchers
                new CommodityFetcher()
                        .withDenominations(CommodityKey.Dollar)
                        .withCommodityCategoryKeys(CommodityCategoryKey.Scratchers)
                        .withPriceCategories(CommodityFetcher.getInStorePriceCategories())
                        .withDisplayable()
        )
        .withPostProcess(new Endomorphism<List<StoreCommodity>>() {
            @Override
            public List<StoreCommodity> evaluate(final List<StoreCommodity> data) {
                // Only BonusRolls entries go through the sort and discount step below; the method
                // returns the input list itself.
                List<StoreCommodity> rollSize = FP.filter(new Predicate<StoreCommodity>() {
                    @Override
                    public boolean apply(StoreCommodity input) {
                        return CommodityKey.BonusRolls.equals(input.getCommodityKey());
                    }
                }, data);

                // Ascending by price, so index 0 is the cheapest; e.g. prices 4.99, 1.99 and 9.99
                // sort as 1.99, 4.99, 9.99.
                Collections.sort(rollSize, new Comparator<StoreCommodity>() {
                    @Override
                    public int compare(StoreCommodity lhs, StoreCommodity rhs) {
                        return (int)(lhs.getPrice() - rhs.getPrice());
                    }
                });

                // With no bonus-roll entries nothing is set; otherwise the cheapest entry also
                // gets itself as its reference.
                if (!rollSize.isEmpty()) {
                    for (StoreCommodity e : rollSize) {
                        e.setDiscountReference(rollSize.get(0));
                    }
                }
                return data;
            }
        });
    }
}
