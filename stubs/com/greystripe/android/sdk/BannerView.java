// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The older SDK's banner view, placed from a layout. The stand-in has no ad server, so refresh
 * leaves it empty.
 */
public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        removeAllViews();
    }
}
