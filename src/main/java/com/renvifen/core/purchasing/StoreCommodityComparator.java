/*
 * Orders store commodities by ascending quantity, with null before any non-null one; for
 * quantities 5 and 3, compare returns 2, so the first sorts after.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.Comparator;

public class StoreCommodityComparator implements Comparator<StoreCommodity> {
    private static final String TAG = StoreCommodityComparator.class.getCanonicalName();

    public static final StoreCommodityComparator QUANTITY_COMPARATOR = new StoreCommodityComparator();

    @Override
    public int compare(StoreCommodity lhs, StoreCommodity rhs) {
        if (lhs == rhs) {
            return 0;
        }

        if (lhs == null) {
            return -1;
        }

        if (rhs == null) {
            return 1;
        }

        return lhs.getQuantity() - rhs.getQuantity();
    }
}
