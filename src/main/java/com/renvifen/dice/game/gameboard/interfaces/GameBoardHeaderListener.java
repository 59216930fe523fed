/*
 * Receives avatar clicks from the header, identified by a long id.
 */
package com.renvifen.dice.game.gameboard.interfaces;

public interface GameBoardHeaderListener {
    void onAvatarClicked(long id);
}
