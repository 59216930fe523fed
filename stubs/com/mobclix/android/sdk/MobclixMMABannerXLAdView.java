// Stand-in for the Mobclix SDK (the real SDK is not available): only the members this program uses.
package com.mobclix.android.sdk;

import android.app.Activity;

/**
 * A 300x50 banner.
 */
public class MobclixMMABannerXLAdView extends MobclixAdView {
    public MobclixMMABannerXLAdView(Activity activity) {
        super(activity);
    }
}
