// Stand-in for the Mobclix SDK (the real SDK is not available): only the members this program uses.
package com.mobclix.android.sdk;

import android.app.Activity;

/**
 * A 300x250 medium rectangle.
 */
public class MobclixIABRectangleMAdView extends MobclixAdView {
    public MobclixIABRectangleMAdView(Activity activity) {
        super(activity);
    }
}
