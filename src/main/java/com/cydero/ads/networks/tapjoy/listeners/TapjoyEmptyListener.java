/*
 * Base placement listener with empty bodies for the five request and content callbacks. A subclass
 * that only needs, say, content-ready overrides just onContentReady.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

/**
 * Placement callbacks that do nothing, so subclasses override only what they need.
 */
public abstract class TapjoyEmptyListener implements TJPlacementListener {
    @Override
    public void onRequestSuccess(TJPlacement placement) {
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
    }

    @Override
    public void onContentReady(TJPlacement placement) {
    }

    @Override
    public void onContentShow(TJPlacement placement) {
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
    }
}
