/*
 * Pair of callbacks marking when an operation starts and ends.
 */
package com.renvifen.core.newGameMenu.api.v2;

public interface BaseDelegate {
    public void onStart();
    public void onEnd();
}
