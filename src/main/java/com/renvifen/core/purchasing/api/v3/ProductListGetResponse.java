/*
 * Holds the product list reply: commodities grouped by integer price category, plus the active
 * time-limited sale. Both getters return the stored references unchanged.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TimeLimitedSale;

import java.util.HashMap;
import java.util.List;

public class ProductListGetResponse {
    @Expose
    private HashMap<Integer, List<StoreCommodity>> priceCategories;

    public HashMap<Integer, List<StoreCommodity>> getPriceCategories() {
        return priceCategories;
    }

    private TimeLimitedSale activeSale;

    public TimeLimitedSale getActiveSale() {
        return activeSale;
    }
}
