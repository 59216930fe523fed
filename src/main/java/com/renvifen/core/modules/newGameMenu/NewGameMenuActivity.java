/*
 * Hosts the new-game menu. On creation it may start a tournament takeover screen, then lays out
 * the menu fragment, sets up its flows, replays the launch intent and locks the screen to
 * portrait.
 */
package com.renvifen.core.modules.newGameMenu;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.tournaments.TournamentController;

/**
 * The activity for showing and creating games.
 * <p>
 * Extends {@link BaseActivity}.
 */
public class NewGameMenuActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (TournamentController.shouldDisplayNewGameTournamentTakeover()) {
            Intents.Builder intentBuilder = new Intents.Builder("newGameTakeover.VIEW");
            startActivity(intentBuilder.toIntent());
            // finish() only schedules the activity to close; onCreate carries on, so the layout
            // and fragment setup below still run.
            finish();
        }

        setContentView(R.layout.new_game_menu_activity);

        ((NewGameMenuFragment) getSupportFragmentManager().findFragmentById(R.id.list)).setupFlows();

        // Sends the launch intent through the same onNewIntent path that later intents take, after
        // the fragment's flows are ready.
        onNewIntent(getIntent());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (super.onCreateOptionsMenu(menu)) {
            // Hides the new-game entry on this screen. When the base class returns false, the menu
            // is not shown and the item is left untouched.
            menu.findItem(R.id.menu_new_game).setVisible(false);
            return true;
        }

        return false;
    }
}
