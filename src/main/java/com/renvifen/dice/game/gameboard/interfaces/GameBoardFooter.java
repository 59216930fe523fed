/*
 * Contract for the game board footer, which exposes the dice as DiceButton views and other
 * controls by FooterButton, reports user actions to a GameBoardFooterListener, and also serves as
 * the game's DiceGame.RollDelegate. Callers give it an Activity, a GameBoard and a DiceGame, then
 * lock or unlock its input and drive per-die and tutorial-button animations.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.TutorialButton;
import com.renvifen.dice.game.gameboard.widgets.DiceButton;

public interface GameBoardFooter extends DiceGame.RollDelegate {
    void init(Activity activity);
    void setListener(GameBoardFooterListener listener);
    void setGameboard(GameBoard gameBoard);
    void loadGame(DiceGame game);
    void lock();
    void unlock();
    void unlock(boolean pingNotifications, boolean incentivized, boolean bonusRollTutorial);
    void refreshDice();
    void enableDie(int index);
    void disableDie(int index);
    DiceButton[] getDice();
    View getButton(FooterButton footerButton);
    void startDieWiggleAnimation(int index);
    void stopDieWiggleAnimation(int index);
    void hideAllButtons();
    /**
     * The parameter picks between the NEXT and ROLL tutorial buttons.
     */
    void showTutorialButton(TutorialButton nextRoll);
    void hideTutorialButton();
    void startTutorialButtonBounce();
    void stopTutorialButtonBounce();

}
