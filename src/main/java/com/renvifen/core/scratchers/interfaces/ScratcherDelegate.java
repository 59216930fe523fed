/*
 * Callbacks a scratcher receives as its award is determined and its contents are redeemed, with
 * separate inventory and redeem failure paths.
 */
package com.renvifen.core.scratchers.interfaces;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

public interface ScratcherDelegate {
    void onInventoryError();
    void onAwardDetermined(StoreCommodity award);
    void onRedeemInitiated(List<StoreCommodity> creditedItems);
    void onRedeemSuccess(List<StoreCommodity> creditedItems);
    void onRedeemFailure();
}
