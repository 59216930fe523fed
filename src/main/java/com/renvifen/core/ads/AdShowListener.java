/*
 * Callback AdManager fires when an ad attempt ends: shown, failed or skipped.
 */
package com.renvifen.core.ads;

public interface AdShowListener {
    void onAdShowComplete();
}
