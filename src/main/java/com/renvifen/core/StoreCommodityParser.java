/*
 * Declares the per-commodity decisions a store screen hands off: whether and how a row is shown,
 * its image, purchase button state and text, preview and unpurchasable actions, plus the default
 * fetcher. Application creates two implementations lazily, one through getStoreCommodityParser and
 * one through getDiamondStoreCommodityParser, and returns the same instance on later calls.
 */
package com.renvifen.core;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.views.StoreCommodityView;

public interface StoreCommodityParser {
    public CommodityFetcher getDefaultStoreFetcher();
    public int getRowLayout(StoreCommodity commodity);
    public boolean isDisplayable(StoreCommodity commodity);
    public boolean getDrawable(StoreCommodity commodity, StoreCommodity.CommodityImageListener listener);
    public StoreCommodity preProcessCommodity(StoreCommodity commodity);
    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity commodity);
    public String getPurchaseButtonText(StoreCommodity commodity);
    public View.OnClickListener getPreviewButtonAction(StoreCommodity commodity, Activity activity);
    public Runnable getUnpurchaseableAction(StoreCommodity commodity, BaseFragment fragment, StoreCommodity.CommodityRunnableListener listener);
    public TitleSubtitle getQuantityText(StoreCommodity commodity);
}
