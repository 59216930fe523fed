/*
 * Lists the two store layouts, grid and radio.
 */
package com.renvifen.core.purchasing;

public enum StoreLayout {
    GRID, RADIO
}
