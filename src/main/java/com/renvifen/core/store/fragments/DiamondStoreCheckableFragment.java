/*
 * Fetches the diamond store with default filters: it shows a cancelable spinner, then runs the
 * diamond store parser's default fetcher.
 */
package com.renvifen.core.store.fragments;

import com.renvifen.core.Application;
import com.renvifen.core.util.SpinnerHelper;

public class DiamondStoreCheckableFragment extends StoreCheckableFragment {
    @Override
    protected void fetchWithDefaultFilters() {
        SpinnerHelper.showCancelableSpinner(getActivity(), this);
        fetcher = Application.getInstance().getDiamondStoreCommodityParser().getDefaultStoreFetcher();
        // The fetcher is kept in the inherited field, and the listener is attached before fetch so
        // the results reach storeListener.
        fetcher.withListener(storeListener);
        fetcher.fetch();
    }
}
