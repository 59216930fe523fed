package com.renvifen.core.purchasing.vendor.amazon;

/**
 * Item type as written to the Amazon SDK tester JSON file.
 */
public enum AmazonIapItemType {
    /**
     * Gson writes these constants by name, so renaming one changes the tester file.
     */
    ENTITLED,
    SUBSCRIPTION,
    CONSUMABLE
}
