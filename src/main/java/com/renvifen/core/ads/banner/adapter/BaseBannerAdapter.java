/*
 * Contract shared by the banner adapters: attach to a layout, show, hide and request an ad.
 */
package com.renvifen.core.ads.banner.adapter;

import android.widget.RelativeLayout;

public interface BaseBannerAdapter {
    public void attach(RelativeLayout parent);
    public void show();
    public void hide();
    public void request();
}
