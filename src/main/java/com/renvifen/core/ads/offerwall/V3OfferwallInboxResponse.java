/*
 * Parsed body of the inbox call. Both lists start empty, so when the server omits a field the
 * getters return an empty list instead of null, which the handler in OfferWallManager depends on.
 */
package com.renvifen.core.ads.offerwall;

import com.renvifen.core.inventory.api.InventoryLineItem;

import java.util.ArrayList;
import java.util.List;

public class V3OfferwallInboxResponse {

    private static final String TAG = V3OfferwallInboxResponse.class.getCanonicalName();

    private List<OfferwallConversion> conversions = new ArrayList<OfferwallConversion>();

    private List<InventoryLineItem> inventory = new ArrayList<InventoryLineItem>();

    public List<OfferwallConversion> getConversions() {
        return conversions;
    }

    public List<InventoryLineItem> getInventory() {
        return inventory;
    }
}
