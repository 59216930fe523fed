/*
 * Receives true after a shown scratcher dialog closes, false when none opened.
 */
package com.renvifen.core.scratchers.interfaces;

public interface ScratcherGoneListener {

    void onScratcherGone(boolean wasGone);

}
