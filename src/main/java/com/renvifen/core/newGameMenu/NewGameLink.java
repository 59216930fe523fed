/*
 * Deep-link action that opens a game-creation prompt for the opponent named in the link's
 * parameters. If the link lacks a usable opponent name or id, it asks for a redirect instead.
 */
package com.renvifen.core.newGameMenu;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.GameCreatePrompt;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class NewGameLink extends LinkAction {
    private String         userName;
    private long           userId;

    public NewGameLink(Map<String, String> params) {
        super(params);
        userName = params.get("opponentname");
        try {
            // A missing or non-numeric id throws NumberFormatException, which leaves userId at 0.
            userId = Long.parseLong(params.get("opponentid"));
        } catch (NumberFormatException ignored) {

        }
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("newGameMenu.VIEW").toIntent();
    }

    @Override
    public boolean prefersRedirect() {
        // A redirect is preferred whenever execute would do nothing, for example with opponentid
        // "abc".
        return userId <= 0 || userName == null;
    }

    @Override
    public void execute(final BaseActivity activity) {
        if (userId > 0 && userName != null) {
            GameCreatePrompt.getDefaultCreatePrompt(activity, userId, userName, Enums.StartContext.DeepLink).show();
        }
    }
}
