/*
 * Holds predicates that decide whether a store commodity grants anything of use, testing the
 * commodity itself and then, recursively, its credits.
 */
package com.renvifen.core.purchasing;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class PurchasingPredicates {
    private static final String TAG = PurchasingPredicates.class.getCanonicalName();

    /**
     * Matches subscriptions, or commodities whose credits contain a matching commodity
     */
    public static final Predicate<StoreCommodity> CREDITS_VALID_SUBSCRIPTION = new Predicate<StoreCommodity>() {
        @Override
        public boolean apply(StoreCommodity object) {
            // Here this is the anonymous predicate itself, so FP.find reapplies the same test to
            // each credit, and a bundle passes when a nested credit is a subscription.
            return object.getItemType() == Enums.CommodityItemType.SUBSCRIPTION || (
                    object.getCredits() != null && FP.find(this, object.getCredits()) != null);

        }
    };

    public static final Predicate<StoreCommodity> CREDITS_NON_ZERO_COMMODITY = new Predicate<StoreCommodity>() {
        @Override
        public boolean apply(StoreCommodity object) {
            // The same recursion applies: a zero-quantity bundle still passes if one of its
            // credits has quantity above zero.
            return object.getQuantity() > 0 || (
                    object.getCredits() != null && FP.find(this, object.getCredits()) != null);
        }
    };

    public static final Predicate<StoreCommodity> CREDITS_SOMETHING_USEFUL = FP.disjunctionPredicate(CREDITS_VALID_SUBSCRIPTION, CREDITS_NON_ZERO_COMMODITY);
}
