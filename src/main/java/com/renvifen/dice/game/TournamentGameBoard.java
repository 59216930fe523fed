/*
 * A GameBoard that only passes its activity and root view to the parent.
 */
package com.renvifen.dice.game;

import android.app.Activity;
import android.view.ViewGroup;

public class TournamentGameBoard extends GameBoard {

    public TournamentGameBoard(Activity activity, ViewGroup root) {
        super(activity, root);
    }

}
