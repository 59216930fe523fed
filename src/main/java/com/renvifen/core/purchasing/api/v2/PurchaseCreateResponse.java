/*
 * Holds the result of a purchase submission, the bonus roll counts and the products bought, and
 * turns the roll count into an inventory line.
 */
package com.renvifen.core.purchasing.api.v2;

import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

public class PurchaseCreateResponse {

    private int bonusRollsCredited;
    private int bonusRollCount;
    private List<Product> purchasedProducts;

    /**
     * Starting with an empty list lets getPurchases return an empty list rather than fail when no
     * products are set.
     */
    public PurchaseCreateResponse() {
        purchasedProducts = new ArrayList<Product>();
    }

    public int getBonusRollsCredited() {
        return bonusRollsCredited;
    }

    public int getBonusRollCount() {
        return bonusRollCount;
    }

    public List<Product> getPurchasedProducts() {
        return purchasedProducts;
    }

    /**
     * The copy widens the element type to StoreCommodity; the list is new, so changing it leaves
     * purchasedProducts untouched.
     */
    public List<StoreCommodity> getPurchases() {
        ArrayList<StoreCommodity> list = new ArrayList<StoreCommodity>();
        for (StoreCommodity product : purchasedProducts) {
            list.add(product);
        }

        return list;
    }

    /**
     * Quantity comes from bonusRollCount, not bonusRollsCredited, under the fixed commodity id 1;
     * a count of 15 gives a line of 15 Bonus Rolls.
     */
    public InventoryLineItem toInventoryLineItem() {
        InventoryLineItem inventoryLineItem = new InventoryLineItem();
        inventoryLineItem.setCommodityId(1);
        inventoryLineItem.setCommodityName("Bonus Rolls");
        inventoryLineItem.setQuantity(bonusRollCount);
        return inventoryLineItem;
    }
}
