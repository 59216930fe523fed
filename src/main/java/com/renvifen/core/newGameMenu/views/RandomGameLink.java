/*
 * Link action for starting a random game. toIntent targets the new game menu, prefersRedirect
 * returns true, and execute asks GameManager to create a random game. When the created game is
 * found and no longer searching, its game screen opens. While it is still searching, or creation
 * fails because it is waiting for an opponent, a toast is shown instead.
 */
package com.renvifen.core.newGameMenu.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.renvifen.core.Intents;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.free.R;

import java.util.Map;

public class RandomGameLink extends LinkAction {

    public RandomGameLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("newGameMenu.VIEW").toIntent();
    }

    @Override
    public boolean prefersRedirect() {
        return true;
    }

    @Override
    public void execute(BaseActivity activity) {
        executeRandom(activity);
    }

    /**
     * Always returns true, and execute ignores the value.
     */
    private boolean executeRandom(final Activity activity) {
        LoadGameListener listener = new LoadGameListener() {
              @Override
              public void onGame(String gameId) {
                  DiceGame game = GameManager.getGame(gameId);
                  // An id that GameManager cannot resolve leads to no action.
                  if (game != null) {
                      if (game.isSearching()) {
                          SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
                      }
                      else {
                            Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                            gameIntent.add("game.id", gameId);
                            activity.startActivity(gameIntent.toIntent());
                      }
                  }
              }

              @Override
              public void onFailure(FailureReason reason) {
                    // Failure reasons other than waiting for an opponent produce no feedback.
                    if(reason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
                        SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
                    }
              }
        };

        GameManager.createRandomGame(listener);
        return true;
    }
}
