/*
 * Show progress from a contextual provider: showing, dismissed, or a failure with its reason, each
 * naming its placement.
 */
package com.cydero.ads.contextualAd.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface ContextualAdProviderShowListener {
    void onContextualAdShowing(String placement);

    void onContextualAdDismissed(String placement);

    void onFailure(AdFailureReason reason, String placement);
}
