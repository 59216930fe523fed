/*
 * Narrows the inherited checkable store fetch to displayable scratcher commodities in the Dollar
 * denomination and the in-store price categories, showing a spinner while they load.
 */
package com.renvifen.core.store.fragments;

import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;

public class ScratcherStoreCheckableFragment extends StoreCheckableFragment {

	@Override
	protected void fetchWithDefaultFilters() {
		showSpinner();
		fetcher = new CommodityFetcher()
        .withDenominations(CommodityKey.Dollar)
        .withCommodityCategoryKeys(CommodityCategoryKey.Scratchers)
        .withPriceCategories(CommodityFetcher.getInStorePriceCategories())
		.withDisplayable();
		// Attached before fetch() so the results reach the inherited storeListener.
		fetcher.withListener(storeListener);
		fetcher.fetch();
	}
	
}
