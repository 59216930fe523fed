/*
 * Called while the promo dialog is built, before it shows.
 */
package com.renvifen.core.ads.prestitial;

public interface PrestitialOnShowListener {
    public void onShow(Prestitial prestitial);
}
