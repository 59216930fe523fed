/*
 * Holds the parsed reply to the equipped-items query: each domain mapped to the commodity key
 * equipped in it.
 */
package com.renvifen.core.vanity.api;

import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.vanity.api.models.VanityDomain;

import java.util.Map;

public class EquippedItemGetResponse {

    Map<VanityDomain, CommodityKey> items;

    public Map<VanityDomain, CommodityKey> getItems() {
        return items;
    }

}
