/*
 * Told as a contextual ad for a placement shows, is dismissed, or fails to show.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface ContextualAdShowListener {
    void onContextualAdShowing(String placement);

    void onContextualAdDismissed(String placement);

    void onFailure(AdFailureReason reason, String placement);
}
