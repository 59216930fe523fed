/*
 * Turns a dispatched store link into an Intent that opens the tabbed store on its first page with
 * the link's sku and price, and rewrites sku strings for the configured store.
 */
package com.renvifen.core.purchasing;

import android.content.Intent;

import com.cydero.functional.Endomorphism;
import com.cydero.functional.Function;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreLink extends LinkAction {

    public static final Function<String, String> CONVERT_STORE_FUNCTION = new Endomorphism<String>() {
        @Override
        public String evaluate(String sku) {
            // Only the Amazon build rewrites skus; each occurrence of goog becomes amzn, so
            // goog.gems becomes amzn.gems, and other stores keep the sku unchanged.
            if(Config.STORE == Enums.Store.AmazonMarketplace) {
                sku = sku.replace("goog", "amzn");
            }
            return sku;
        }
    };

    /**
     * The skus as this store sells them (CONVERT_STORE_FUNCTION), in the same order, without nulls.
     */
    public static List<String> cleanSkus(List<String> skus) {
        List<String> cleaned = new ArrayList<String>();
        for (String sku : skus) {
            // Nulls are dropped before conversion because the function calls replace on the sku.
            if (sku != null) {
                cleaned.add(CONVERT_STORE_FUNCTION.evaluate(sku));
            }
        }
        return cleaned;
    }

    public StoreLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        Intents.Builder builder = new Intents.Builder("store.tabbed.VIEW")
                .add("store.startContext", getContext())
                .add("store.Sku", (params != null) ? params.get("sku") : null)
                .add("store.Price", (params != null)? params.get("price") : null);
        return builder.toIntent().putExtra("pageIndex", 0);
    }

    private Enums.IapContext getContext(){
        return Enums.IapContext.LINK;
    }
}
