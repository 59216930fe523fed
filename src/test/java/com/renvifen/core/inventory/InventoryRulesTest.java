/*
 * Checks InventoryManager's diamond dice count through its static methods, which keep their
 * quantity between calls. Tests compare against a count read at their start instead of a fixed
 * number. The spend test records each listener callback in a list so both the branch taken and the
 * call order can be asserted.
 */
package com.renvifen.core.inventory;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.api.enums.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InventoryRulesTest {

    /**
     * Commodity and category are both DiamondDice, so add and subtract act on the same count
     * getQuantity reads.
     */
    private static InventoryLineItem diamonds(int quantity) {
        InventoryLineItem item = new InventoryLineItem();
        item.setCommodityKey(CommodityKey.DiamondDice);
        item.setCategoryKey(CommodityCategoryKey.DiamondDice);
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void creditThenDebitAdjustsTheQuantity() {
        // Baseline read first, since earlier tests may have changed the count.
        int before = InventoryManager.getQuantity(CommodityKey.DiamondDice);
        InventoryManager.add(diamonds(10));
        assertEquals(before + 10, InventoryManager.getQuantity(CommodityKey.DiamondDice));
        // 10 added then 4 subtracted leaves before + 6.
        InventoryManager.subtract(diamonds(4));
        assertEquals(before + 6, InventoryManager.getQuantity(CommodityKey.DiamondDice));
    }

    @Test
    public void spendingMoreThanHeldReportsTheShortfall() {
        InventoryManager.add(diamonds(5));
        final int held = InventoryManager.getQuantity(CommodityKey.DiamondDice);
        final List<String> outcome = new ArrayList<>();
        InventoryManager.SpendListener listener = new InventoryManager.SpendListener() {
            @Override
            public void onCommodityAvailable(CommodityKey commodity, int amount) {
                outcome.add("available " + amount);
            }

            @Override
            protected void onInsufficientCommodity(android.app.Activity activity, CommodityKey commodity, int shortBy,
                    Enums.IapContext iapContext, Enums.InsufficientCurrencyContext actionContext,
                    com.renvifen.core.purchasing.monetization.StoreFront source) {
                outcome.add("short " + shortBy);
            }
        };
        // Asking for three more than held reports a shortfall of 3; the next call, for exactly the
        // held amount, succeeds, which shows the failed call took nothing. With held = 5 the list
        // reads "[short 3, available 5]".
        InventoryManager.spendCommodityIfAvailable(CommodityKey.DiamondDice, held + 3, null, null, null, null, listener);
        InventoryManager.spendCommodityIfAvailable(CommodityKey.DiamondDice, held, null, null, null, null, listener);
        assertEquals("[short 3, available " + held + "]", outcome.toString());
    }
}
