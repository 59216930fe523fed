/*
 * Callback pair for stepping forward or back, with no arguments or result.
 */
package com.renvifen.core.vanity;

public interface DialogActionListener {
    void onNext();
    void onPrevious();
}
