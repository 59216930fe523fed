/*
 * Picks DmsEogoView when the game's isDms flag is set and PvpEogoView otherwise. It then passes
 * the game to the chosen view through setGame.
 */
package com.renvifen.core.game.eoto;

import android.content.Context;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

public class EogoViewManager {

    public static AbsEogoView createFromGame(DiceGame game, Context context) {
        AbsEogoView eogoView;
        if(game.isDms()) {
            eogoView = new DmsEogoView(context);
        } else {
            eogoView = new PvpEogoView(context);
        }
        eogoView.setGame(game);
        return eogoView;
    }
}
