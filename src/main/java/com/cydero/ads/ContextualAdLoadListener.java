/*
 * Told whether a contextual ad for the named placement loaded or failed.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface ContextualAdLoadListener {
    void onContextualAdReady(String placement);

    void onFailure(AdFailureReason reason, String placement);
}
