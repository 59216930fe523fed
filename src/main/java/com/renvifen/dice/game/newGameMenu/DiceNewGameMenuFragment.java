/*
 * Starts a local game from the new-game menu: creates it through LocalGameManager, then opens it
 * with a game.VIEW intent carrying its database id and a local flag.
 */
package com.renvifen.dice.game.newGameMenu;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.dice.R;
import com.renvifen.dice.game.LocalGameManager;

public class DiceNewGameMenuFragment extends NewGameMenuFragment {

    @Override
    protected void startLocalGame() {
        // Generate a local game
        long dbGameId = LocalGameManager.createLocalGame();
        // Open the game
        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
        // The id travels as a string, so the receiving screen must parse it.
        gameIntent.add("game.id", "" + dbGameId);
        gameIntent.add("game.isLocal", Boolean.valueOf(true));
        startActivity(gameIntent.toIntent());
        getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }
}
