/*
 * Single callback invoked once assets have been cleaned up.
 */
package com.renvifen.core.inventory.interfaces;

public interface OnAssetsCleanedListener {
    void onAssetsCleaned();
}
