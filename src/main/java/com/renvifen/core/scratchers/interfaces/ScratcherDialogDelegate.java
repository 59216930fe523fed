/*
 * Lets the scratcher dialog ask how many scratchers are available.
 */
package com.renvifen.core.scratchers.interfaces;

public interface ScratcherDialogDelegate {

    int getScratcherCount();

}
