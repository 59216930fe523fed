/*
 * Fills placeholder tokens such as $Name or $Price in a string with values taken from one
 * StoreCommodity. The constructor records each non-null value under its token, and process then
 * replaces every occurrence of each recorded token, leaving tokens whose value was null untouched.
 */
package com.renvifen.core.purchasing.api;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CommodityStringParser {
    private static final String TAG = CommodityStringParser.class.getCanonicalName();

    private Map<String, String> substitutions = new HashMap<>();

    public CommodityStringParser(StoreCommodity commodity) {
        // All possible substitutions
        this.addValueForKey("$Name", commodity.getName());
        // Quantity is an int turned into text, so this pair is never dropped.
        this.addValueForKey("$Quantity",  "" + commodity.getQuantity());
        this.addValueForKey("$Price", commodity.getPriceText());
        this.addValueForKey("$Subtitle", commodity.getSubtitle());
    }

    private void addValueForKey(String key, String value) {
        if (value != null && key != null) {
            substitutions.put(key, value);
        } else {
            Timber.d("Dropped k-v-p %s : %s", key, value);
        }
    }

    public String process(String string) {
        // HashMap order is unspecified, so if one value itself contains another token, whether
        // that token also gets replaced depends on iteration order.
        for (Map.Entry<String, String> pair : substitutions.entrySet()) {
            string = string.replace(pair.getKey(), pair.getValue());
        }
        return string;
    }
}
