/*
 * Chooses which button GameBoardFooter.showTutorialButton displays during the tutorial.
 */
package com.renvifen.dice.game.gameboard.enums;

public enum TutorialButton {
    NEXT,
    ROLL;
}
