/*
 * Load result from a contextual provider: ready, or a failure, each naming its placement.
 */
package com.cydero.ads.contextualAd.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface ContextualAdProviderLoadListener {
    void onContextualAdReady(String placement);

    void onFailure(AdFailureReason reason, String placement);
}
