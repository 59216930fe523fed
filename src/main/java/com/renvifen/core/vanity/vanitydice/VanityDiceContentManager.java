/*
 * A single shared cache of dice content, keyed by commodity key. Content is built on the first
 * request, only when the item's content exists and is downloaded, and is reused after that.
 */
package com.renvifen.core.vanity.vanitydice;

import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.vanity.api.models.VanityItem;

import java.util.HashMap;
import java.util.Map;

public class VanityDiceContentManager {

    private static VanityDiceContentManager instance = new VanityDiceContentManager();

    private Map<CommodityKey, VanityDiceContent> map = new HashMap<>();

    private VanityDiceContentManager() {
    }

    public static VanityDiceContentManager getInstance() {
        return instance;
    }

    public VanityDiceContent getContent(VanityItem item) {
        // A null item yields null without touching the cache.
        return item != null ? getContent(item.getCommodityKey()) : null;
    }

    public VanityDiceContent getContent(CommodityKey key) {
        VanityDiceContent result = null;
        if (key != null) {
            result = map.get(key);
            if (result == null) {
                result = createContent(key);
                // A miss is not stored, so a later call tries again, for example once the download
                // finishes.
                if (result != null) {
                    map.put(key, result);
                }
            }
        }
        return result;
    }

    private VanityDiceContent createContent(CommodityKey key) {
        // Both checks must pass before the content folder is read.
        if (Content.hasContent(ContentType.VanityItems, key) && Content.isContentDownloaded(ContentType.VanityItems, key)) {
            return new VanityDiceContent(Content.getContent(ContentType.VanityItems, key));
        }
        return null;
    }

}
