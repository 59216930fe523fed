/*
 * Loads the store's commodities and writes them out as an Amazon SDK tester JSON file. Each
 * commodity becomes an item DTO keyed by SKU, using the string form of its price, its name and its
 * subtitle. The map is serialized with Gson and written to a fixed path, replacing any earlier
 * file; a write failure is logged and nothing more.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import com.google.gson.Gson;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.jarcore.GameContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

/**
 * AmazonTestHarness
 *
 * generate test data for the Amazon in-app purchasing SDK tester
 *
 */
public class AmazonTestHarness {

    private static final String TAG = AmazonTestHarness.class.getCanonicalName();

    /**
     * Map of Strings to AmazonIapItemDto objects with the key corresponding to the
     * item SKU.
     */

    @NotNull
    private static HashMap<String, AmazonIapItemDto> getIapItemMapForStoreCommodities(@NotNull List<StoreCommodity> items) {
        // A HashMap keeps one entry per SKU, so for a repeated SKU only the last commodity's item
        // remains.
        HashMap<String, AmazonIapItemDto> map = new HashMap<String, AmazonIapItemDto>();
        for (StoreCommodity item : items) {
            // Items with a quantity above one are written as consumables
            AmazonIapItemDto itemDto = new AmazonIapItemDto(AmazonIapItemType.ENTITLED,
                    "" + item.getPrice(), item.getName(), item.getSubtitle(), "https://images.example/icon.jpg");
            if(item.getQuantity() > 1) {
                itemDto.setItemType(AmazonIapItemType.CONSUMABLE);
            }

            map.put(item.getSku(), itemDto);
        }
        return map;
    }

    public static void writeAmazonTestData() {
        // All the work happens in this callback, once the commodities are delivered.
        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodities) {
                HashMap<String, AmazonIapItemDto> itemMap = getIapItemMapForStoreCommodities(commodities);

                Gson gson = new Gson();
                String json = gson.toJson(itemMap);

                File f= new File("/mnt/sdcard/amazon.sdktester.json");
                try {
                    // Passing false replaces the file's contents instead of appending to them.
                    FileUtils.write(f, json, false);
                } catch (IOException e) {
                    GameContext.getInstance().log().e(TAG, "Error writing test file", e);
                }
            }
        });

    }
}
