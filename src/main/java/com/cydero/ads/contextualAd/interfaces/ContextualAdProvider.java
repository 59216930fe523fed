/*
 * Network-side contract the contextual manager calls; results come back through listeners, keyed
 * by placement.
 */
package com.cydero.ads.contextualAd.interfaces;

import android.app.Activity;

public interface ContextualAdProvider {
    void loadContextualAd(Activity activity, String placement, ContextualAdProviderLoadListener listener);

    void showContextualAd(Activity activity, String placement, ContextualAdProviderShowListener listener);
}
