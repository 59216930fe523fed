/*
 * Builds an OK / "maybe later" dialog that asks whether to start a game with a named user. OK
 * calls CreateGameDataSource.createGame with the user id, a duplicate flag, a listener and the
 * start context, and the other button cancels the dialog. getDefaultCreatePrompt chains two
 * prompts: the first is built with the duplicate flag false, and its listener shows a second
 * prompt, built with the flag true and a duplicate-specific message, when creation reports a
 * duplicate. When creation returns a game id, either listener opens the game screen for it.
 */
package com.renvifen.core.modules.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;

public class GameCreatePrompt {
    private static final String TAG = GameCreatePrompt.class.getCanonicalName();
    /**
     * Created once in the constructor; setMessage and show act on this same builder, so a message
     * set before show replaces the one from the constructor.
     */
    private AlertDialog.Builder builder;

    public GameCreatePrompt(final Context c, final String name, final long userId, final CreateGameDataSource.GameCreateListener listener, final Enums.StartContext startContext) {
        // Delegates with forceDuplicate false; only getConfirmDuplicatePrompt passes true.
        this(c, name, false, startContext, userId, listener);
    }

    public GameCreatePrompt(final Context c, final String name, final boolean forceDuplicate, final Enums.StartContext startContext, final long userId, final CreateGameDataSource.GameCreateListener listener) {
        builder = new AlertDialog.Builder(c);
        builder.setMessage(c.getString(R.string.game_start_game_prompt_x_name, name));
        builder.setPositiveButton(c.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog does nothing with the result of the call; every outcome reaches the
                // caller through the listener callbacks.
                CreateGameDataSource.createGame(userId, forceDuplicate, listener, startContext);
            }
        });
        builder.setNegativeButton(c.getString(R.string.general_maybe_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void show() {
        builder.show();
    }

    /**
     * The second-stage prompt; its listener ignores the user-not-found, duplicate and
     * waiting-for-opponent callbacks and acts only when a game id arrives.
     */
    public static GameCreatePrompt getConfirmDuplicatePrompt(final Context c, final long userId, final String name, final Enums.StartContext startContext) {
        CreateGameDataSource.GameCreateListener onCreate = new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onUserNotFound() {
            }

            @Override
            public void onDuplicate() {
            }

            @Override
            public void onGameCreated(String gameId) {
                // Opens the game screen for the new id; for example, id "42" becomes a "game.VIEW"
                // intent with extra game.id = "42".
                Intents.Builder goToGame = new Intents.Builder("game.VIEW");
                goToGame.add("game.id", gameId);
                c.startActivity(goToGame.toIntent());
            }

            @Override
            public void onWaitingForOpponent() {
            }
        };
        GameCreatePrompt onDuplicatePrompt = new GameCreatePrompt(c, name, true, startContext, userId, onCreate);
        onDuplicatePrompt.setMessage(c.getString(R.string.game_start_game_duplicate_x_name, name));
        return onDuplicatePrompt;
    }

    public static GameCreatePrompt getDefaultCreatePrompt(final Context c, long userId, String name, final Enums.StartContext startContext) {
        // Built in advance but shown only if the first creation attempt reports a duplicate; the
        // other outcomes, apart from a created game, show nothing.
        final GameCreatePrompt onDuplicatePrompt = getConfirmDuplicatePrompt(c, userId, name, startContext);
        final CreateGameDataSource.GameCreateListener onCreateNoDuplicate = new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onUserNotFound() {
            }

            @Override
            public void onDuplicate() {
                onDuplicatePrompt.show();
            }

            @Override
            public void onGameCreated(String gameId) {
                Intents.Builder goToGame = new Intents.Builder("game.VIEW");
                goToGame.add("game.id", gameId);
                c.startActivity(goToGame.toIntent());
            }

            @Override
            public void onWaitingForOpponent() {
            }
        };

        // This first attempt uses the five-argument constructor, so forceDuplicate is false; the
        // caller must still call show().
        final GameCreatePrompt prompt = new GameCreatePrompt(c, name, userId, onCreateNoDuplicate, startContext);
        return prompt;
    }
}
