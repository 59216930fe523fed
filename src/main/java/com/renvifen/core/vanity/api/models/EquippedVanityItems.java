/*
 * Holds the equipped item per domain and is Serializable; the getter creates an empty map when
 * none was set, so callers never receive null.
 */
package com.renvifen.core.vanity.api.models;

import android.support.v4.util.ArrayMap;

import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EquippedVanityItems implements Serializable {

    Map<VanityDomain, CommodityKey> items;

    public Map<VanityDomain, CommodityKey> getItems() {
        if (items == null) this.items = new HashMap<>();
        return items;
    }
}
