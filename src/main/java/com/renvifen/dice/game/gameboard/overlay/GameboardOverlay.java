/*
 * Declares what a gameboard overlay can do: show or hide a main text with a click listener, and
 * shade the header and body, single views, footer buttons, score rows or the whole screen. It can
 * also point arrows at footer buttons, add or remove views, and clear arrows, text boxes and the
 * scroll finger.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.animation.Animator;
import android.view.View;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;

public interface GameboardOverlay {
    void showMainText(CharSequence text, String label, View.OnClickListener listener);

    void showMainText(CharSequence text, int color, View.OnClickListener listener);

    void hideMainText();

    void shadeView(boolean header, boolean body);

    /**
     * Same as the two-flag form, but takes an animator listener to be told as the shading
     * animation progresses.
     */
    void shadeView(boolean header, boolean body, Animator.AnimatorListener listener);

    void shadeView(View v, boolean rightArrow);

    void hideShade();

    void addView(View v);

    void removeView(View v);

    void pointPairArrowsAt(FooterButton footerButton, boolean pairOnRight);

    void pointArrowUpAt(FooterButton footerButton, boolean canFitAllNeeded);

    void clearArrows();

    void clearAllArrows();

    void clearTextBoxes();

    void hideScrollFinger();

    void shadeView(DiceGame.ScoreTypes scoreType, RowElement rowElement, boolean b, int scoreMultiplier);

    void shadeView(FooterButton footerButton, boolean dim);

    void shadeScreen();
}
