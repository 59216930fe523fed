/*
 * Wraps an AlertDialog.Builder that asks whether to create a game with a named user. OK calls
 * GameManager.createGame with the given listener, and "maybe later" cancels the dialog. The
 * default prompt first builds a second prompt with a duplicate-warning message. It shows that
 * prompt only when creation fails for a DUPLICATE reason, and the second OK creates the game
 * again. A game created from either prompt is opened through a game.VIEW intent.
 */
package com.renvifen.core.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.dice.free.R;

public class GameCreatePrompt {
	private static final String TAG = GameCreatePrompt.class.getCanonicalName();

	/**
	 * Shared by the constructor and setMessage. A later setMessage replaces the message set in the
	 * constructor.
	 */
	private AlertDialog.Builder builder;

	public GameCreatePrompt(final Context context,
			String name,
            final Enums.StartContext startContext,
			final long userId,
			final LoadGameListener listener){
		builder = new AlertDialogBuilder(context);
		builder.setMessage(Res.phrase(R.string.flow_create_game_prompt_x_name).put("name", name).format());
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
                // The result comes back through listener: onGame with the new id, or onFailure
                // with the reason.
                GameManager.createGame(userId, startContext, listener);
        	}
		});
		builder.setNegativeButton(context.getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.cancel();
        	}
		});
	}

	public void setMessage(CharSequence message){
		builder.setMessage(message);
	}

	public void show(){
		builder.show();
	}

	/**
	 * Uses the same buttons as the default prompt but the duplicate message. Its listener opens
	 * the created game and ignores failures.
	 */
	public static GameCreatePrompt getConfirmDuplicatePrompt(
			final Context context,
			final long userId,
			final String name,
            final Enums.StartContext startContext){

        final LoadGameListener onCreate = new LoadGameListener() {
            @Override
            public void onFailure(FailureReason failureReason) {
            }

            @Override
            public void onGame(String gameId) {
                Intents.Builder ibu = new Intents.Builder("game.VIEW");
                ibu.add("game.id", gameId);
                context.startActivity(ibu.toIntent());
            }
        };

		// The constructor sets the standard message first, and setMessage below then overwrites
		// it.
		GameCreatePrompt onDuplicatePrompt =
			new GameCreatePrompt(
				context,
				name,
                startContext,
				userId,
				onCreate);

		onDuplicatePrompt.setMessage(
			Res.phrase(R.string.flow_create_game_prompt_duplicate_x_name)
				.put("name", name)
				.format());
		return onDuplicatePrompt;
	}

	public static GameCreatePrompt getDefaultCreatePrompt(
			final Context context,
			final long userId,
			final String name,
            final Enums.StartContext startContext){
		// Built ahead of time so the failure callback below can show it without rebuilding.
		final GameCreatePrompt onDuplicatePrompt =
			getConfirmDuplicatePrompt(
				context,
				userId,
				name,
                startContext);

        final LoadGameListener onCreateNoDuplicate = new LoadGameListener() {
            @Override
            public void onFailure(FailureReason failureReason) {
                // Compares by reference with the enum constant. Any other failure reason does
                // nothing.
                boolean onDuplicate =
                    failureReason.extra == GameNotCreatedReason.DUPLICATE;

                if (onDuplicate) {
                    onDuplicatePrompt.show();
                }
            }

            @Override
            public void onGame(String gameId) {
                // If context is a GameActivity, its startActivity override passes this game.VIEW
                // intent to onNewIntent instead of starting a new activity.
                Intents.Builder ibu = new Intents.Builder("game.VIEW");
                ibu.add("game.id", gameId);
                context.startActivity(ibu.toIntent());
            }
        };

		return
			new GameCreatePrompt(
				context,
				name,
                startContext,
				userId,
				onCreateNoDuplicate);
	}
}
