/*
 * Callback for a rewind layout's two choices: rewind or risk it.
 */
package com.renvifen.core.dicemaster;

public interface RewindLayoutListener {

    void onRewind();


    void onRiskIt();
}
