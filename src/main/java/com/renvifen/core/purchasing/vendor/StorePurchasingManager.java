/*
 * Uses the Google purchasing manager, inherited unchanged, as the store implementation.
 */
package com.renvifen.core.purchasing.vendor;

import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;

public class StorePurchasingManager extends GooglePurchasingManager {
}
