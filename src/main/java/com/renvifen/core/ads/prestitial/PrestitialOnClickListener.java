/*
 * Called when the promo's action button is tapped, before dismissal.
 */
package com.renvifen.core.ads.prestitial;

public interface PrestitialOnClickListener {
    public void onClick(Prestitial prestitial);
}
