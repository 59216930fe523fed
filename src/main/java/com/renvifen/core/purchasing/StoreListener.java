/*
 * Store-load callback: subclasses must handle commodities; header settings are optional and
 * ignored unless overridden.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

public abstract class StoreListener {

    public abstract void onCommoditiesLoaded(List<StoreCommodity> commodityList);

    public void onStoreSettings(String header, String subheader) {
        // do nothing
    }
}
