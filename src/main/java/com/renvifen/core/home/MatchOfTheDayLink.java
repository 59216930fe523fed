/*
 * Deep-link action for the match of the day. It takes the suggested user held by
 * SuggestedUsersManager, marks that match as started and posts SuggestedUsersUpdatedEvent on the
 * event bus. It then asks GameManager to create the game and opens it through a game.VIEW intent
 * carrying the returned id.
 */
package com.renvifen.core.home;

import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.dispatch.LinkAction;
import com.renvifen.dice.free.R;

import java.util.Map;

/**
 * Starts a match of the day game against the current suggested user, if there is one
 */
public class MatchOfTheDayLink extends LinkAction {
    public MatchOfTheDayLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public void execute(final BaseActivity baseActivity) {
        SuggestedUser motd = SuggestedUsersManager.getInstance().getMotd();
        // With no suggested user the link does nothing, and shows no message either.
        if (null != motd) {
            LoadGameListener loadGameListener = new LoadGameListener() {

                @Override
                public void onGame(String gameId) {
                    Intents.Builder builder = new Intents.Builder("game.VIEW");
                    builder.add("game.id", gameId);
                    baseActivity.startActivity(builder.toIntent());
                }

                @Override
                public void onFailure(FailureReason reason) {
                    SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
                }
            };
            // The match is marked started and announced before the game request, so listeners
            // update even when creation then fails and only the error toast appears.
            SuggestedUsersManager.getInstance().onMatchOfTheDayStarted(motd);
            Application.getEventBus().post(new SuggestedUsersManager.SuggestedUsersUpdatedEvent());
            GameManager.createMotdGame(motd.getId(), Enums.StartContext.MatchOfTheDay, loadGameListener);
        }
    }
}
